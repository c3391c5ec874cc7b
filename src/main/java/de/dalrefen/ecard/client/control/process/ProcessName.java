/*
 * Names the processes ProcessFactory hands out; SIGN is the only one.
 */
package de.dalrefen.ecard.client.control.process;

public enum ProcessName
{
	SIGN;
}
