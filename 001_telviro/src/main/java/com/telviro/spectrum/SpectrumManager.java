package com.telviro.spectrum;

import com.telviro.spectrum.exception.SpectrumException;

import java.util.List;

/**
 * Adapter that specifies the interface for communicating with the Spectrum system.
 * 
 */
public interface SpectrumManager {

	/**
	 * Given a command and the name of the class to deserialize the output of the
	 * command into, one or more instances of that type are populated and returned.
	 * @param command to execute.
	 * @param clazz Name of the class.
	 * @return List of objects derived from running the specified command.
	 * @throws SpectrumException If the command cannot be run or its output cannot be converted.
	 */
	public List<?> querySpectrum(String command, String clazz) throws SpectrumException;
}
