package de.dalrefen.ecard.client.control.process;

import java.util.EnumMap;
import java.util.Map;

import de.dalrefen.ecard.client.sign.control.process.impl.SignProcess;

/**
 * Creates each process once and hands the same one to every caller that asks for its name.
 */
public class ProcessFactory
{

	private final Map<ProcessName, ProcessI> processes = new EnumMap<>(ProcessName.class);

	public synchronized ProcessI getProcess(ProcessName processName)
	{
		return processes.computeIfAbsent(processName, name -> new SignProcess());
	}
}
