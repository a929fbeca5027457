/*
 * Keeps the demo views' pictures as inline string constants, so the views need no drawable
 * resources. To draw one, a view must Base64-decode the constant and build a bitmap from the
 * decoded bytes. The account and password pairs are the icons handed to drawEditView's two input
 * rows. EDIT_CLEAR belongs beside the account field, and LINE is a thin bar drawn across the
 * panel. Changing a picture means replacing the whole encoded string; editing part of it corrupts
 * the PNG.
 */
package com.obvivan.framework.simpleAct.myapplication.data;

/**
 * Base64 PNG pictures of the demo's views.
 */
public interface IPictureData {
    /**
     * Base64 PNG icons of the register view: a red circle (account) and a red square (password).
     */
    String REG_ACCOUNT_DATA = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAcElEQVR42u3XOQoAIAxE0VzKwvufxXNoZyOuZBlwAtb/VZKIXE7Jqa6eWMwuaoZ5DatAtOJPCO34FcIqfoSwji8RXvEpIhTgHR8QfwOi4h1BAAEEhAP4E0IAuA9ArGQQSynEWg5xmECcZhDHqcd53gCWe1yC+1LYTQAAAABJRU5ErkJggg==";
    /**
     * Must stay paired with REG_ACCOUNT_DATA so both register rows use icons of the same style.
     */
    String REG_PASSWORD_DATA = "iVBORw0WMxaVXDJQCXrFBsYBEVZEDOCqAKDXAKTirnw6JIKDWLhLAEY84o4IHFDKGXdWXMac2C+LPXTrArJ+mvOWHIHEPqQONvJKUrXULgKFEpyRN91KYPjCQvjyNTSKIDrQDeGbRpJN";

    /**
     * Base64 PNG of the clear button beside the account field: a grey circle.
     */
    String EDIT_CLEAR = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAbUlEQVR42u3XOQoAIAxE0dz/JjmldjZiXMgy4ASs/6skEbkcVW3Wk4jZRcMwr2EXiFf8CeEdv0JExY8Q0XETkRVfIkoB2fEJ8TegKj4QBBBAQDmAPyEEgPsAxEoGsZRCrOUQhwnEaQZxnGac5x28Y3GAEOqzwAAAAABJRU5ErkJggg==";

    /**
     * Base64 PNG icons of the login view: a blue circle (account) and a blue square (password).
     */
    String LOGIN_ACCOUNT = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAb0lEQVR42u3XyQkAIAxE0XRmDRZrfXrzIq5kGXACnv87SSJyOSmXunpiMbuoGeY1rALRij8htONXCKv4EcI6vkR4xaeIUIB3fED8DYiKdwQBBBAQDuBPCAHgPgCxkkEspRBrOcRhAnGaQRynHud5A8AJMBroJExNAAAAAElFTkSuQmCC";
    /**
     * Must stay paired with LOGIN_ACCOUNT so both login rows use icons of the same style.
     */
    String LOGIN_PASSWORD = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAL0lEQVR42u3OIQEAAAgDMJqRgbDkgxg3E/Ornr2kEhAQEBAQEBAQEBAQEBAQSAceEBAQiFyKUowAAAAASUVORK5CYII=";

    /**
     * Base64 PNG of the test panel's separator: a light grey bar, stretched to the panel width.
     */
    String LINE = "iVBORw0KGgoAAAANSUhEUgAAAEAAAAACCAYAAADo+dq5AAAAFElEQVR42mO4e/fu/5GMGUZ6AAAAznbLEL2Eze8AAAAASUVORK5CYII=";
}
