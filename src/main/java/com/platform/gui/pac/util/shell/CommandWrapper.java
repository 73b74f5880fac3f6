package com.platform.gui.pac.util.shell;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Runs a command in a process of its own with the given environment.
 */
public class CommandWrapper {

	private Logger logger;

	private DefaultOutputReader stdoutReader;

	private DefaultOutputReader stderrReader;

	public CommandWrapper(Logger logger) {
		this.logger = logger;
	}

	public void setStdoutReader(DefaultOutputReader stdoutReader) {
		this.stdoutReader = stdoutReader;
	}

	public void setStderrReader(DefaultOutputReader stderrReader) {
		this.stderrReader = stderrReader;
	}

	/**
	 * Runs the command, drains its stdout and stderr into the readers and waits for it.
	 * @param timeout seconds to wait, -1 for no limit
	 * @return the exit code of the command, -1 when it was stopped at the timeout
	 */
	public int exec(String[] cmdArray, String[] envp, long timeout) throws IOException {
		final Process process = Runtime.getRuntime().exec(cmdArray, envp);
		// Closing stdin gives a command that reads input an end of file at once, instead of a
		// wait.
		process.getOutputStream().close();
		// Both streams are drained on threads of their own, so a full pipe cannot block the
		// process before waitFor returns.
		Thread out = drain(process.getInputStream(), stdoutReader);
		Thread err = drain(process.getErrorStream(), stderrReader);
		try {
			if (timeout < 0) {
				process.waitFor();
			} else if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
				// The last element of the array is the command text that the shell runs.
				logger.error("The command " + cmdArray[cmdArray.length - 1] + " did not end within " + timeout + " seconds");
				process.destroyForcibly();
				return -1;
			}
			// Joining ensures the readers hold all the output before the caller looks at it.
			out.join();
			err.join();
		} catch (InterruptedException e) {
			process.destroyForcibly();
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
			return -1;
		}
		return process.exitValue();
	}

	/**
	 * Starts the command and hands back its output stream to be read by the caller.
	 */
	public InputStream exec(String[] cmdArray, String[] envp, String candidateStr) throws IOException {
		Process process = Runtime.getRuntime().exec(cmdArray, envp);
		process.getOutputStream().close();
		// Stderr is drained and logged here. The caller must read and close the returned stdout.
		drain(process.getErrorStream(), new DefaultOutputReader(logger));
		return process.getInputStream();
	}

	private Thread drain(final InputStream in, final DefaultOutputReader reader) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				reader.read(in);
			}
		});
		thread.start();
		return thread;
	}
}
