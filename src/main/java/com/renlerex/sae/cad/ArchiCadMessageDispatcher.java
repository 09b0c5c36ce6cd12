package com.renlerex.sae.cad;

/**
 * Receives the messages that ArchiCadMessageCompiler reads from the CAD link.
 */
public interface ArchiCadMessageDispatcher
{
    /**
     * @param task the message name, e.g. "WALL"
     * @param params the message values in their order
     * @return the reply to the CAD side, empty for none
     */
    String dispatch(String task, Object[] params);
}
