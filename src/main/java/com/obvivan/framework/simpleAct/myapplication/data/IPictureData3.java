package com.obvivan.framework.simpleAct.myapplication.data;

/**
 * Base64 PNG of the clear button beside the account field: a grey circle.
 */
public interface IPictureData3 {
    String EDIT_CLEAR = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAbUlEQVR42u3XOQoAIAxE0dz/JjmldjZiXMgy4ASs/6skEbkcVW3Wk4jZRcMwr2EXiFf8CeEdv0JExY8Q0XETkRVfIkoB2fEJ8TegKj4QBBBAQDmAPyEEgPsAxEoGsZRCrOUQhwnEaQZxnGac5x28Y3GAEOqzwAAAAABJRU5ErkJggg==";
}
