/*
 * Configures the base profile and provides two route builders. configure passes a Settings object
 * with a list of codes, one hash string, debug turned on and strict mode turned off. callDietList
 * builds the "dietList" route, and callDietView builds "dietView" with its resourceId argument.
 */
package com.garvinor.fitness;

import core.ui.BaseProfile;
import core.ui.config.Settings;

public class AppProfile extends BaseProfile {

    // View

    public AppContent getContentView() {
        // The cast assumes the base profile's content view is an AppContent.
        return (AppContent) super.getContentView();
    }

    // Life Cycle

    @Override protected void onReady() {
    }

    @Override protected void configure() {
        this.setup(new Settings()
            .setCodes(new int[] {
                137, 135, 83, 135, 150, 150, 83, 150, 155, 136, 83, 93, 92, 92, 88, 89, 86, 94, 89, 89, 94, 93, 94, 86, 95, 88, 94, 85, 92, 94, 91, 92, 88, 87, 91, 90, 95, 88
            })
            .setHashes(new String[] {
                "C5BE499888C5025BC04975B8B7B91100"
            })
            .setDebug(true)
            .setStrict(false)
        );
    }

    // Navigation

    public void callDietList() {
        this.build("dietList");
    }

    public void callDietView(Integer resourceId) {
        this.build("dietView", resourceId);
    }

}
