/*
 * Pairs a task name with its parameter array; both references are final.
 */
package com.renlerex.sae.cad;

class Task
{
    final String task;
    final Object[] params;

    Task(String task, Object[] params)
    {
        this.task = task;
        this.params = params;
    }
}
