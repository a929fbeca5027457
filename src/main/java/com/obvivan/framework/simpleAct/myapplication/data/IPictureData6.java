package com.obvivan.framework.simpleAct.myapplication.data;

/**
 * Base64 PNG of the test panel's separator: a light grey bar, stretched to the panel width.
 */
public interface IPictureData6 {
    String line = "iVBORw0KGgoAAAANSUhEUgAAAEAAAAACCAYAAADo+dq5AAAAFElEQVR42mO4e/fu/5GMGUZ6AAAAznbLEL2Eze8AAAAASUVORK5CYII=";
}
