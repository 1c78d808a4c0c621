/*
 * Analytics event type passed to AnalyticsTracker.trackScrollDepth. It mirrors AnalyticsEvent's
 * fields and hyphen-joined toString, so its one constant prints as "tutorial-scroll-depth-max".
 */
package com.zenvibex.minuum.analytics;

public enum TutorialEvent {


    TUTORIAL_MAX_SCROLL_DEPTH("tutorial","scroll-depth","max");

    String category, action, label;
    TutorialEvent(String cat, String act, String lab){
        category = cat;
        action= act;
        label = lab;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }


    public String toString(){
        String result = category+"-"+action;
        if(label!=null){
            result+="-"+label;
        }
        return result;
    }

}
