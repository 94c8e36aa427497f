package com.ixralin.java.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs shell commands
 */
public class ShellUtils {

	/**
	 * Runs the commands one after the other in one sh (or su when isRoot) process. Never throws:
	 * when the shell can't be run or waited for, result is -1 and both messages are null.
	 *
	 * @return the shell's exit code with its standard output and error output (trailing line
	 *         breaks removed)
	 */
	public static CommandResult execCommand(String[] commands, boolean isRoot) {
		if (commands == null || commands.length == 0) {
			return new CommandResult(-1, null, null);
		}
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			final InputStream errorStream = process.getErrorStream();
			final ByteArrayOutputStream error = new ByteArrayOutputStream();
			// Read apart so a full error pipe can't block the shell while the output is read
			Thread errorReader = new Thread(new Runnable() {
				@Override
				public void run() {
					readFully(errorStream, error);
				}
			});
			errorReader.start();
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				if (command == null) {
					continue;
				}
				os.write(command.getBytes("UTF-8"));
				os.writeBytes("\n");
			}
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			readFully(process.getInputStream(), output);
			int result = process.waitFor();
			errorReader.join();
			return new CommandResult(result, trim(output.toString("UTF-8")), trim(error.toString("UTF-8")));
		} catch (IOException e) {
			return new CommandResult(-1, null, null);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new CommandResult(-1, null, null);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	private static void readFully(InputStream in, ByteArrayOutputStream out) {
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// the process ended: keep what was read
		}
	}

	private static String trim(String text) {
		int end = text.length();
		while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
			end--;
		}
		return text.substring(0, end);
	}

	public static class CommandResult {
		// exit code of the shell, -1 when it could not be run
		public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}
}
