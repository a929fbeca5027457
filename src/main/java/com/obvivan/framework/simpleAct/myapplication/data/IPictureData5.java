package com.obvivan.framework.simpleAct.myapplication.data;

/**
 * Base64 PNG icons of the login view: a blue circle (account) and a blue square (password).
 */
public interface IPictureData5 {
    String LOGIN_ACCOUNT = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAb0lEQVR42u3XyQkAIAxE0XRmDRZrfXrzIq5kGXACnv87SSJyOSmXunpiMbuoGeY1rALRij8htONXCKv4EcI6vkR4xaeIUIB3fED8DYiKdwQBBBAQDuBPCAHgPgCxkkEspRBrOcRhAnGaQRynHud5A8AJMBroJExNAAAAAElFTkSuQmCC";
    String LOGIN_PASSWORD = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAL0lEQVR42u3OIQEAAAgDMJqRgbDkgxg3E/Ornr2kEhAQEBAQEBAQEBAQEBAQSAceEBAQiFyKUowAAAAASUVORK5CYII=";
}
