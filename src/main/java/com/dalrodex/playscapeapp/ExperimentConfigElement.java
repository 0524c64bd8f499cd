package com.dalrodex.playscapeapp;

/**
 * One A/B testing experiment from the settings: its name and the class of its subscriber.
 */
public class ExperimentConfigElement {

    private final String mExperimentName;

    private final String mExperimentType;

    public ExperimentConfigElement(String experimentName, String experimentType) {
        mExperimentName = experimentName;
        mExperimentType = experimentType;
    }

    public String getExperimentName() {
        return mExperimentName;
    }

    public String getExperimentType() {
        return mExperimentType;
    }
}
