package com.dalrodex.utils;

import android.content.Context;

import norrolio.common.MoDiMapper;

/**
 * A minimal dependency lookup: the mapper set at start-up decides what each type is.
 */
public class MoDi {

    private static MoDiMapper sMapper = new MoDiMapper();

    public static void overrideMapper(MoDiMapper mapper) {
        sMapper = mapper;
    }

    public static Injector getInjector(Context context) {
        return new Injector(context, sMapper);
    }

    /**
     * Hands out what the mapper maps each type to.
     */
    public static class Injector {

        private final Context mContext;

        private final MoDiMapper mMapper;

        Injector(Context context, MoDiMapper mapper) {
            mContext = context;
            mMapper = mapper;
        }

        public <T> T getInstance(Class<T> type) {
            Object instance = mMapper.getInstance(mContext, type);
            if (instance == null) {
                throw new IllegalArgumentException("MoDi: no mapping for " + type.getName());
            }
            return type.cast(instance);
        }
    }
}
