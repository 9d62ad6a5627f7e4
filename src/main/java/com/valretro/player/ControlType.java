/*
 * Maps each player control to the view id of its button. Code that holds a ControlType can find
 * the matching view through getViewId without naming the ViewIds constant itself.
 */
package com.valretro.player;

import resources.ViewIds;

public enum ControlType {
    Close(ViewIds.CLOSE),
    ABRepeat(ViewIds.AB_REPEAT),
    Cast(ViewIds.CAST),
    AudioTrack(ViewIds.AUDIO_TRACK),
    Subtitle(ViewIds.SUBTITLE),
    PlayList(ViewIds.PLAY_LIST),
    PictureInPicture(ViewIds.PICTURE_IN_PICTURE),
    RepeatType(ViewIds.REPEAT_TYPE),
    Shuffle(ViewIds.SHUFFLE),
    Speed(ViewIds.SPEED),
    ScaleType(ViewIds.SCALE_TYPE),
    Mute(ViewIds.MUTE),
    Lock(ViewIds.LOCK),
    Previous(ViewIds.PREVIOUS),
    Next(ViewIds.NEXT),
    FullScreen(ViewIds.FULL_SCREEN),
    ;

    /**
     * Set once in the constructor from the ViewIds value given beside each constant.
     */
    private final int viewId;

    ControlType(int viewId) {
        this.viewId = viewId;
    }

    public int getViewId() {
        return viewId;
    }

}
