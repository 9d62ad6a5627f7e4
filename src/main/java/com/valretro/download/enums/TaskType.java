package com.valretro.download.enums;

/**
 * Task kind chosen in the new-task form; shown as the name with '_' replaced by a space.
 */
public enum TaskType {
    Automatic,
    FLV_Live,
    TS_Live
}
