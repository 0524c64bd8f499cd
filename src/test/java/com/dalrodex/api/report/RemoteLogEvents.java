package com.dalrodex.api.report;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The event entries of the remote log: the shippable log (entries that a dump moved there) and
 * then the active log, oldest first.
 */
class RemoteLogEvents {

    /** the events of the given name, each as its attributes (EVENT_ATTRS) */
    static List<JSONObject> named(Context context, String name) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String file : new String[] {"shippableLog.txt", "log.txt"}) {
            File log = new File(context.getFilesDir(), file);
            if (!log.exists()) {
                continue;
            }
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                JSONObject entry = new JSONObject(line);
                if (name.equals(entry.optString("MS")) && entry.has("EVENT_ATTRS")) {
                    events.add(new JSONObject(entry.getString("EVENT_ATTRS")));
                }
            }
        }
        return events;
    }

    /** the last event of the given name */
    static JSONObject last(Context context, String name) throws Exception {
        List<JSONObject> events = named(context, name);
        if (events.isEmpty()) {
            throw new AssertionError("no " + name + " event in the remote log");
        }
        return events.get(events.size() - 1);
    }
}
