/*
 * Two callbacks a roll animation fires: once its stopping phase begins, and once it has fully
 * stopped.
 */
package com.core.engine.controls.field.listeners;

public interface OnRollActionListener
{
    void onRollFinishing();
    void onRollFinished();
}
