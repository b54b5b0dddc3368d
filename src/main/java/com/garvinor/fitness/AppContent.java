/*
 * Connects the app's build hooks to the current AppFragment's screen helpers. buildMain navigates
 * to the "dietList" route and then starts a Task whose error listener prints the exception's stack
 * trace when the result carries one. The diet list, diet view and menu builds each delegate to the
 * matching helper on the fragment.
 */
package com.garvinor.fitness;

import core.Task;
import core.ui.BaseContent;
import core.ui.BaseProfile;

public class AppContent extends BaseContent {

    // View

    public AppFragment getCurrentFragment() {
        // The cast assumes the base content only hosts AppFragment instances; any other fragment
        // type would fail here with a ClassCastException.
        return (AppFragment) super.getCurrentFragment();
    }

    // Build

    @Override
    public void buildMain() {
        BaseProfile.getInstance().navigate("dietList");

        new Task()
            .onSuccess(new Task.SuccessListener() {
                @Override public void onSuccess(Object sender, Task.SuccessResult result) {
                }
            })
            .onError(new Task.ErrorListener() {
                @Override public void onError(Object sender, Task.ErrorResult result) {
                    if (result.hasError()) {
                        result.getException().printStackTrace();
                    } else {
                        System.out.println("Sem erro");
                    }
                }
            })
            .start();
    }

    public void buildDietList() {
        getCurrentFragment().getDietListScreen().show();
    }

    public void buildDietView(Integer resourceId) {
        // setResourceId returns the screen itself, so the id is stored before show reads it to
        // build its DietLoader.
        getCurrentFragment().getDietViewScreen().setResourceId(resourceId).show();
    }

    @Override protected void buildMenu() {
        getCurrentFragment().getMenuActions().bindActions();
    }

}
