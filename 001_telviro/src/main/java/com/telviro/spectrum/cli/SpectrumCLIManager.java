package com.telviro.spectrum.cli;

import com.telviro.spectrum.SpectrumManager;
import com.telviro.spectrum.exception.SpectrumException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Executes Spectrum CLI commands given as strings. Output 
 * sent to standard out is returned to the caller as one or more
 * instances of the requested class. 
 * 
 */
public class SpectrumCLIManager implements SpectrumManager
{

  /** Path to the directory containing the Spectrum CLI commands. */
  private String commandPath = null;
  
  /**
   * Public constructor.
   * @param commandPath Path to Spectrum CLI.
   */
  public SpectrumCLIManager(String commandPath) {
    // Ensures a trailing '/' so the command can be appended directly, e.g. "/opt/cli" becomes
    // "/opt/cli/" and "show alarms" resolves to "/opt/cli/show alarms".
    this.commandPath = commandPath.endsWith("/") ? commandPath : commandPath + "/";
  }

  /**
   * Invokes the specified command via the Spectrum CLI. Results of the Spectrum command are written to standard out and then returned as one or more
   * instance of <code>clazz</code> to the caller.
   * @param command Spectrum command to run.
   * @param clazz Name of the class to deserialize the output of the command into.
   * @return A list of Objects derived from the specified Spectrum CLI command.
   * @throws SpectrumException If an error occurs while communicating with Spectrum. Might wrap an exception from an underlying implementation;
   * this is returned to the caller as a cause.
   */
  @SuppressWarnings("unchecked")
  public List<?> querySpectrum(String command, String clazz) throws SpectrumException
  {
    String qualifiedCommand = this.commandPath + command;
    // Each single space separates an argument, so no argument can itself contain a space; the
    // first token is the full path of the executable.
    String[] cmdArray = qualifiedCommand.split(" ");
    List<?> results = null;
    try {
      // A null class name skips parsing of the output, so a successful run returns an empty list.
      results = exec(cmdArray, (clazz != null) ? Class.forName(clazz) : null);
    } catch (ClassNotFoundException ce) {
      throw new SpectrumException(ce);
    } catch (IOException ie) {
      throw new SpectrumException(ie);
    } catch (InterruptedException ie) {
      throw new SpectrumException(ie);
    }    
    return results;
  }
  
  /**
   * Executes the given command and returns back the process reference.
   * @param command Command and arguments to be set on the process.
   * @return Process.
   * @throws IOException If an I/O error occurs when starting the process.
   */
  private Process exec(String... command) throws IOException {
    ProcessBuilder pb = new ProcessBuilder();
    pb.command(command);
    // The command directory is also the working directory, so relative paths used by the CLI
    // resolve against it.
    pb.directory(new File(this.commandPath));
    // Standard error is merged into standard out, so error text is parsed as records and can
    // appear in the failure message built below.
    pb.redirectErrorStream(true);
    return pb.start();
  }
  
  /**
   * Executes the given command and creates an object of the type referred to by the clazz parameter for each output record.
   * @param command Command and arguments to be set on the process.
   * @param clazz Class to use for each record.
   * @return List of objects created from the output of executing the specified command.
   * @throws IOException If an I/O error occurs in executing the process
   * @throws InterruptedException If the current thread is interrupted
   * while waiting for the underlying process to terminate.
   * @throws SpectrumException Error creating the object specified
   * by the clazz parameter, or the process exited with a non-zero value.
   */
  
  private <T> List<T> exec(String[] command, Class<T> clazz) throws IOException, InterruptedException, SpectrumException {
    
    List<T> list = Collections.emptyList();

    Process process = this.exec(command);
    
    /* 
     * Process the result set by reading from standard out.
     */
    InputStream stdout = process.getInputStream();
    // Output is read to the end before waiting for exit, so the child is not left blocked on a
    // full output pipe while this thread waits.
    if ((stdout != null) && (clazz != null)) {
      list = this.processResponse(stdout, clazz);
    } else if (stdout != null) {
      // With no class the output is still read to the end, and dropped.
      while (stdout.read() != -1);
    }
    
    /*
     * Check the exit value of the process and indicate failure via an exception.
     */
    process.waitFor();
    // On a non-zero exit the parsed records, including any merged error lines after the first,
    // become the exception message; with no class the message is empty.
    if (process.exitValue() != 0) {
      StringBuilder errmsg = new StringBuilder();
      for (T obj : list) {
        errmsg.append(obj.toString());
      }
      throw new SpectrumException(errmsg.toString());
    }
    
    return list;
  }
  
  /**
   * Processes the output stream from executing the given command
   * and creates the object specified
   * by the clazz parameter for each line.
   * @param is InputStream to read.
   * @param clazz Class to use for each entry.
   * @return List of the specified clazz objects derived from the results of the
   * executed Spectrum CLI command.
   * @throws IOException If reading the stream fails.
   * @throws SpectrumException Error creating the object specified by the clazz parameter.
   */
  private <T> List<T> processResponse(InputStream is, Class<T> clazz) throws IOException, SpectrumException {

    List<T> results = new ArrayList<T>();
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    try {
      String line = null;
      boolean processLine = false;
      // The first line is always dropped as a header, whatever it contains; output of zero or one
      // line yields an empty list.
      while ((line = reader.readLine()) != null) {
     
        /*
         * Skip the first line since this represent the header.
         */
        if (processLine) {
          T obj = getInstance(clazz, line);
          results.add(obj);
        }
        processLine = true;
      }
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
        // A failure to close is ignored, and the records already read are still returned.
        reader = null; // nothing else we can do
      }
    }
    
    return results;
    
  }

  /**
   * Create an instance of the specified class. The instance
   * is initialized using the <code>String</code> passed to this
   * method.
   * @param clazz Class to instantiate.
   * @param record Data for this object.
   * @return Newly instantiated object of the specified <code>clazz</code>
   * @throws SpectrumException Errors creating the object.
   */
  private <T> T getInstance(Class<T> clazz, String record) throws SpectrumException {
    
    T obj = null;
    
    try {
      
      Constructor<T> constructor = clazz.getConstructor(new Class[]{String.class});
      // Any exception thrown inside the record constructor arrives as an InvocationTargetException
      // and is wrapped the same way.
      obj = constructor.newInstance(record);
      
    } catch (NoSuchMethodException e) {
      throw new SpectrumException(e);
    } catch (InvocationTargetException e) {
      throw new SpectrumException(e);
    } catch (InstantiationException e) {
      throw new SpectrumException(e);
    } catch (IllegalAccessException e) {
      throw new SpectrumException(e);
    }
    
    return obj;
    
  }

  /**
   * Set the underlying path used to find the Spectrum CLI commands.
   * @param commandPath Path to the Spectrum CLI commands.
   */
  public void setCommandPath(String commandPath) {
    // Ensures a trailing '/' as the constructor does, since querySpectrum concatenates path and
    // command directly.
    this.commandPath = commandPath.endsWith("/") ? commandPath : commandPath + "/";
  }

  /**
   * Retrieve the underlying path used to find the Spectrum CLI commands.
   * @return Path to the Spectrum CLI commands.
   */
  public String getCommandPath() {
    return commandPath;
  }

}
