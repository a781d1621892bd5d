package com.telviro.example;

import com.telviro.spectrum.SpectrumManager;
import com.telviro.spectrum.cli.SpectrumCLIManager;
import com.telviro.spectrum.exception.SpectrumException;

import java.io.File;

/**
 * Runs one Spectrum CLI command and prints each record it returns.
 * Arguments: the CLI folder, the command (for instance "show models"), the record class name.
 */
public class SpectrumQuery {

  public static void main(String[] args) throws SpectrumException {
    SpectrumManager spectrum = new SpectrumCLIManager(new File(args[0]).getAbsolutePath());
    for (Object record : spectrum.querySpectrum(args[1], args.length > 2 ? args[2] : null)) {
      System.out.println(record);
    }
  }
}
