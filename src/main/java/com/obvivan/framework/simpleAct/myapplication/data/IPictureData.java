package com.obvivan.framework.simpleAct.myapplication.data;

/**
 * Base64 PNG icons of the register view: a red circle (account) and a red square (password).
 */
public interface IPictureData {
    String REG_ACCOUNT_DATA = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAcElEQVR42u3XOQoAIAxE0VzKwvufxXNoZyOuZBlwAtb/VZKIXE7Jqa6eWMwuaoZ5DatAtOJPCO34FcIqfoSwji8RXvEpIhTgHR8QfwOi4h1BAAEEhAP4E0IAuA9ArGQQSynEWg5xmECcZhDHqcd53gCWe1yC+1LYTQAAAABJRU5ErkJggg==";
    String REG_PASSWORD_DATA = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAMElEQVR42u3OIQEAAAgDMEoh6J+FHBDjZmJ+tdOXVAICAgICAgICAgICAgICAunAA17ISIjMQowwAAAAAElFTkSuQmCC";
}
