/*
 * Declares an empty class with no fields and no methods.
 */
package com.lenovo.recorder.model.listener;

public class NoneListener {
}
