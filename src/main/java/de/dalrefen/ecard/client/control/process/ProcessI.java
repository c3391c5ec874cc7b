package de.dalrefen.ecard.client.control.process;

/**
 * A process of the client; its configuration is what the process's dialogs fill in.
 */
public interface ProcessI
{

	Object getConfig();
}
