package com.example.barcaDash;

import android.os.Looper;

import com.dalrodex.abtesting.IABTestingSubscriber;

import java.util.Map;
import java.util.TreeMap;

/* The game's subscriber for the "button_color" experiment named in the shipped settings; keeps what it was handed. */
public class ButtonColorSubscriber implements IABTestingSubscriber {

    public static volatile String sReceived;

    @Override
    public void onExperimentData(String experimentName, String variationName, Map<String, String> data) {
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        sReceived = experimentName + " " + variationName + " " + new TreeMap<String, String>(data) + (mainThread ? " on main" : " off main");
    }
}
