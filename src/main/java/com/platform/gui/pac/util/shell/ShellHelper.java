package com.platform.gui.pac.util.shell;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.pac.batchservice.LSFConf;
import com.platform.gui.pac.util.AppHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class provides functionality to execute unix shell command from out java web application.
 *
 * Please, use stdout and stderr to get stdout and stderr buffer of command execution. 
 *
 */
public class ShellHelper implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String PARAMS_DELIMITER = ";";
    
    /**
     * Start empty and are replaced after every int-returning execute; the InputStream variants
     * never touch them.
     */
    private String stdout = "";
    private String stderr = "";
    private String cwd = null;

    private String workingDir = null;
    private Boolean changeUser = Boolean.TRUE;
    
    private static Logger logger = Logger.getLogger(ShellHelper.class);

    private static final int DEFAULT_TIMEOUT = -1;
        
    private static final String TEMP_DIRECTORY = "/tmp";
    /**
     * Lower-cased once per class load; every OS check below is a substring test on it.
     */
    private static final String ostype = System.getProperty("os.name").toLowerCase();

    static {
    	if(logger.isDebugEnabled())
    	logger.debug("static os.name returned=[" + ostype + "] loading shell helper lib");
        if (ostype.indexOf("win")!=-1) {
        	// GUI_LIBDIR is joined without a separator, so it must end with one; when it is unset
        	// the library is looked up on java.library.path.
        	String libPath=System.getenv("GUI_LIBDIR");
        	if (libPath==null) {
        		System.loadLibrary("shellhelper");
        	}else
        	{
        		System.load(libPath+"win2003-x64/libshellhelper.dll");
        	}
        }
    }

    /**
     * workingDir is read once here; all user-script variants except executeBatch create their temp
     * files in it.
     */
    public ShellHelper() {
    	GuiHelper appEnv = GuiHelper.getInstance();
    	workingDir = appEnv.getGuiWorkDir();
	}

    public ShellHelper(Boolean userImpersonation) {
    	GuiHelper appEnv = GuiHelper.getInstance();
    	workingDir = appEnv.getGuiWorkDir();
    	changeUser  = userImpersonation;
	}

    /**
     * Writes the script into a temporary shell file that runs it through "su user"
     * and executes that file.
     */
    public int executeBatch(String scripts
	    		, String[] env
	    		, String appTop
	    		, String user
	    		, long timeout) throws IOException {
    	
    	// Stays -1 when anything fails, since every exception in the try is caught and logged
    	// rather than thrown.
    	int retValue = -1;

	    File temp = null;
	    BufferedWriter writer = null;
		try {
		    if (logger.isDebugEnabled())
		    	logger.debug("executeBatch(...) user[" + user + "] script["+scripts+"]");

		    // Create batch file to execute it
		    temp = File.createTempFile("tmp" + AppHelper.createRandomChar(8), ".sh", new File(TEMP_DIRECTORY));
		    writer = new BufferedWriter(new FileWriter(temp));
		    
		    StringBuffer wr = new StringBuffer("#!/bin/sh");
		    wr.append("\n");

		    wr.append("su ");
		    wr.append(user);
		    // The script is placed inside double quotes, so the outer sh sees and expands any $,
		    // backquote or double quote in it before su starts the user's shell.
		    wr.append(" -s /bin/sh -c \"");
		    if (appTop != null){
		    	// Only whether appTop is null matters here; the directory comes from
		    	// APPLICATION_TOP in env, which the outer sh expands inside the double quotes
		    	// before su runs.
		    	wr.append("cd $APPLICATION_TOP");
		    	wr.append("\n");
		    }
		    // Carriage returns become spaces so CRLF input does not leave \r attached to the last
		    // word of each line.
		    wr.append(scripts.replace('\r', ' '));
		    wr.append("\"\n");
		    
		    writer.write(wr.toString());
		    writer.flush();
		    // The file must be closed before sh reads it, or buffered content could still be
		    // missing.
		    writer.close();
		    writer = null;

		    // Execute the generated script
		    retValue = this.execute(new String[] { "sh", temp.getAbsolutePath()}, env, timeout);
		    
	    } catch (Exception e) {
	    	logger.error(e);

	    } finally {
	    	if (writer != null) {
				try {
					writer.close();
					writer = null;
				} catch (Exception th) {
					logger.error(th.getMessage(), th);
				}
			}
	    	
	        if (temp != null) {
	        	// Deleted in every outcome, including failures after the file was created.
	        	temp.delete();
	        }
	    }
	    
        return retValue;
    }

    /**
     * Writes the script into a temporary shell file that runs it through "su user"
     * and executes that file.
     */
    public int executeBatch(String scripts
	    		, String[] env
	    		, String user
	    		, long timeout) throws IOException {
		// A null appTop means no cd line is written.
		return executeBatch(scripts, env, null, user, timeout);
	}
    
    public int execute(String[] cmdArray) throws IOException {
        return this.execute(cmdArray, null, ShellHelper.DEFAULT_TIMEOUT);
    }

    public int execute(String[] cmdArray, String[] envp) throws IOException {
        return this.execute(cmdArray, envp, ShellHelper.DEFAULT_TIMEOUT);
    }

    /**
     * candidateStr is never read; it only selects the stream-returning overload.
     */
    public InputStream execute(String[] cmdArray, String[] envp, String candidateStr) throws IOException {
        return this.execute(cmdArray, envp, ShellHelper.DEFAULT_TIMEOUT, null);
    }

    /**
     * This is the implementation which creates a subprocess and execute the command provided 
     */
    public int execute(String[] cmdArray, String[] envp, long timeout) throws IOException {
        
    	CommandWrapper cmdWrapper = new CommandWrapper(logger);
        // The information is saved into buffer of stdout reader variable
        DefaultOutputReader stdoutReader = new DefaultOutputReader(logger);
        cmdWrapper.setStdoutReader(stdoutReader);
        
        // The information is saved into buffer of stderr reader variable
        DefaultOutputReader stderrReader = new DefaultOutputReader(logger);
        cmdWrapper.setStderrReader(stderrReader);

        int retValue = cmdWrapper.exec(cmdArray, envp, timeout);

        if (logger.isDebugEnabled()) { // This code does a lot of string concatenation
            // log the outputs only if debug is enabled
            logger.debug("stdout: " + stdoutReader.getBuffer());
            logger.debug("stderr: " + stderrReader.getBuffer());
        }

        // this is added back end engine modules to assign stdout and stderr string
        this.stdout = stdoutReader.getBuffer().toString();
        this.stderr = stderrReader.getBuffer().toString();

        return retValue;
    }

    /**
     * This is the implementation which creates a subprocess and execute the command provided 
     */
    public InputStream execute(String[] cmdArray, String[] envp, long timeout, String candidateStr) throws IOException {
        
    	InputStream stream =null;

    	CommandWrapper cmdWrapper = new CommandWrapper(logger);
    	// timeout is not used; the null third argument selects CommandWrapper's exec that returns
    	// a stream, and stdout and stderr are left unchanged.
    	stream = cmdWrapper.exec(cmdArray, envp, null);

    	return stream;
    }


    /**
     * Splits on spaces outside double quotes and keeps the quotes: a "b c"  d gives [a, "b c", d].
     * Runs of spaces collapse, only ' ' separates, a leading space gives an empty first token, an
     * unmatched quote keeps the rest as one token and "" gives an empty array.
     */
    public static String[] splitCmd(String cmd) {
        List<String> cmdList = new ArrayList<String>();
        int head = 0;
        int len = cmd.length();
        int quotationCount = 0;
       
        int index = 0;
        while (index < len) {
            char ch = cmd.charAt(index);
            if (ch == '"') {
                 quotationCount++;
                 index++;
                 
            } else if (ch == ' ' && quotationCount % 2 ==0) {
                
                cmdList.add(cmd.substring(head, index));
                //skip space
                index++;
                while (index < len) {
                    char c = cmd.charAt(index);
                    if (c == ' ') {
                        index++;
                    } else {
                        break;
                    }
                }
                head = index;
            } else {
                index++;
            } 
         }

         if (head < index) {
             cmdList.add(cmd.substring(head, index));
         }

         return cmdList.toArray(new String[cmdList.size()]);
    }

    public static Map<String, String> convertMap(Map<String, Object> input){
    	Map<String, String> result = new HashMap<String, String>();
    	// Null input gives null; entries with a null value are left out.
    	if (input==null) return null;
    	Iterator<Entry<String, Object>> entries = input.entrySet().iterator(); 
    	while (entries.hasNext()) {
    	    Entry<String, Object> entry = entries.next();
    	    StringBuffer combinedValue = new StringBuffer();
    	    String name = entry.getKey();
    	    Object values = entry.getValue();
    	    if(values!=null){
    		// Arrays are joined with ';', so {"a","b"} becomes "a;b" and an empty array becomes
    		// "".
    		if(values instanceof String[]){
    			String[] tmp = (String[])values;
    			for(int k=0;k<tmp.length;k++){
    				if(k!=0)
    					combinedValue.append(PARAMS_DELIMITER);
    				combinedValue.append(tmp[k]);
    			}
    			result.put(name, combinedValue.toString());
    		}else
    			result.put(name, values.toString());
    	    }
    	}
    	return result;
    }

    /**
     * Converts Java Map structure to an array of name, value pairs to pass as enviroment parameters.
     */
    public static String[] mapToEnvParams(Map<String,String> params) {
    	// Null gives null; a null value becomes "name=null". Order follows the map's iteration
    	// order.
    	if( params == null ) { return null; }
        String[] envp = new String[params.size()];
        int index = 0;
    	Iterator<Entry<String, String>> entries = params.entrySet().iterator();
    	while (entries.hasNext()) {
    	    Entry<String, String> entry = entries.next();
    	    String name = entry.getKey();
    	    String value = entry.getValue();
    	    envp[index] = name + "=" + value;
    	    if(logger.isDebugEnabled()) {
    	        logger.debug(envp[index]);
    	    }
    	    index++;
    	}
    	return envp;
    }

    /**
     * @return the stdout
     */
    public String getStdout() {
        return stdout;
    }

    /**
     * @return the stderr
     */
    public String getStderr() {
        return stderr;
    }
    
    /**
     * @param stdout
     *            the stdout to set
     */
    public void setStdout(String stdout) {
        this.stdout = stdout;
    }
    
    /**
     * @param stderr
     *            the stderr to set
     */
    public void setStderr(String stderr) {
        this.stderr = stderr;
    }

    /**
     * @return working directory
     */
	public String getCwd() {
		return cwd;
	}

    /**
     * @param cwd working directory to set
     */
	public void setCwd(String cwd) {
		this.cwd = cwd;
	}

	 /**
     * Writes a temporary shell file that sources the LSF profile, changes to cwd and
     * traces the script through "su user", then executes that file.
     */
    public int executeBatchAsUserTest(String user
	    		, String scripts
	    		, String[] env
	    		, long timeout
	    		, String cwd
	    		, String appTop) throws IOException {

    	int retValue = -1;

	    File temp = null;
	    BufferedWriter writer = null;
	    
		try {
		    
		    // Create batch file to execute it
		    temp = File.createTempFile("tmp" + AppHelper.createRandomChar(8), ".sh", new File(workingDir));
		    writer = new BufferedWriter(new FileWriter(temp));
		    
		    
        	// Using "su user" to execute the script as another user
		    StringBuffer wr = new StringBuffer("#!/bin/sh");
		    wr.append("\n");
		    wr.append("su ");
		    wr.append(user);
		    // The Java text \\\" writes \" into the file, so the outer sh passes a literal double
		    // quote to the inner shell and cwd reaches cd as one double-quoted word.
		    wr.append(" -s /bin/sh -c \". $LSF_ENVDIR/profile.lsf;cd \\\"" + cwd + "\\\";");
		    wr.append("sh -x ");

		    String _scripts = scripts;
		    if(appTop != null) {
		    	// A leading single quote is ignored only for the check; a script that is neither
		    	// absolute nor starts with $ gets appTop prefixed, so "'run.sh a'" with appTop
		    	// "/opt/app" becomes "'/opt/app/run.sh a'".
		    	if(scripts.startsWith("'")) _scripts = scripts.substring(1);
		    	if(!_scripts.startsWith("/") && !_scripts.startsWith("$"))
		    	{
		    		scripts = "'" + appTop + "/" + _scripts;
		    	}
		    }
		    wr.append(scripts.replace('\r', ' '));
		    wr.append("\"\n");
		    
		    writer.write(wr.toString());
		    writer.flush();
		    writer.close();
		    writer = null;

		    // Execute the generated script
		    retValue = this.execute(new String[] { "sh", temp.getAbsolutePath()}, env, timeout);
		    
	    } catch (Exception e) {
	    	logger.error(e);

	    } finally {
	    	if (writer != null) {
				try {
					writer.close();
					writer = null;
				} catch (Exception th) {
					logger.error(th.getMessage(), th);
				}
			}
	    	
	        if (temp != null) {
	        	temp.delete();
	        }
	    }
	    
        return retValue;
    }
    
    /**
     * Writes the script into a temporary shell file that runs it through "su user"
     * and executes that file.
     */
    public int executeBatchAsUser(String user
	    		, String scripts
	    		, String[] env
	    		, long timeout) throws IOException {

    	int retValue = -1;

	    File temp = null;
	    BufferedWriter writer = null;
		try {
		    if (logger.isDebugEnabled())
		    	logger.debug("executeBatchAsUser(...) user[" + user + "] script["+scripts+"]");
		    
		    // Create batch file to execute it
		    temp = File.createTempFile("tmp" + AppHelper.createRandomChar(8), ".sh", new File(workingDir));
		    writer = new BufferedWriter(new FileWriter(temp));
		    
		    
        	// Using "su user" to execute the script as another user
		    StringBuffer wr = new StringBuffer("#!/bin/sh");
		    wr.append("\n");
		    wr.append("su ");
		    wr.append(user);
		    wr.append(" -s /bin/sh -c \"");
		    wr.append(scripts.replace('\r', ' '));
		    wr.append("\"\n");
		    
		    writer.write(wr.toString());
		    writer.flush();
		    writer.close();
		    writer = null;

		    // Execute the generated script
		    retValue = this.execute(new String[] { "sh", temp.getAbsolutePath()}, env, timeout);
		    
	    } catch (Exception e) {
	    	logger.error(e);

	    } finally {
	    	if (writer != null) {
				try {
					writer.close();
					writer = null;
				} catch (Exception th) {
					logger.error(th.getMessage(), th);
				}
			}
	    	
	        if (temp != null) {
	        	temp.delete();
	        }
	    }
	    
        return retValue;
    }

    /**
     * Execute the script as user
     */
    public int executeBatchByUser(String user
	    		, String scripts
	    		, String[] env
	    		, long timeout) throws IOException {

    	int retValue = -1;

	    File temp = null;
	    BufferedWriter writer = null;
		try {
		    if (logger.isDebugEnabled())
		    	logger.debug("executeBatchByUser(...) user[" + user + "] script["+scripts+"]");
		    
		    // Create batch file to execute it
		    temp = File.createTempFile("tmp" + AppHelper.createRandomChar(8), ".sh", new File(workingDir));
		    writer = new BufferedWriter(new FileWriter(temp));
		    
		    
		    StringBuffer wr = new StringBuffer("#!/bin/sh");
		    wr.append("\n");
		    if(getCwd() != null) {
		    	// cwd is single-quoted, so a path containing a single quote would end the quoting
		    	// early.
		    	wr.append("cd '" + getCwd() + "'\n");
		    }
		    wr.append(scripts.replace('\r', ' '));
		    wr.append("\n");
		    
		    writer.write(wr.toString());
		    writer.flush();
		    writer.close();
		    writer = null;

		    // Hand the script over to the user and execute it as that user
		    this.execute(new String[] { "chown", user, temp.getAbsolutePath()});
		    this.execute(new String[] { "chmod", "+x", temp.getAbsolutePath()});
			// Only this call's output is left in stdout and stderr, because every int-returning
			// execute overwrites them.
			retValue = this.execute(new String[] { "su", user, "-s", "/bin/sh", "-c", temp.getAbsolutePath()}, env, timeout);
		    
	    } catch (Exception e) {
	    	logger.error(e);

	    } finally {
	    	if (writer != null) {
				try {
					writer.close();
					writer = null;
				} catch (Exception th) {
					logger.error(th.getMessage(), th);
				}
			}
	    	
	        if (temp != null) {
	        	temp.delete();
	        }
	    }
	    
        return retValue;
    }
    
    /**
     * Writes the script into an executable temporary shell file that changes to cwd,
     * then executes that file through "su user".
     */
    public int executeBatchAsUserWithCWD(String user
	    		, String scripts
	    		, String[] env
	    		, long timeout, String cwd, String appTop, boolean isUserDefinedDir) throws IOException {

    	int retValue = -1;

	    File temp = null;
	    BufferedWriter writer = null;
	    
		try {
		    // Create batch file to execute it
			
		    temp = File.createTempFile("tmp" + AppHelper.createRandomChar(8), ".sh", new File(workingDir));
		    // Execute permission is set for every user because su runs the file by path as another
		    // user and there is no chown here.
		    temp.setExecutable(true, false);
		    writer = new BufferedWriter(new FileWriter(temp));
		    
		    StringBuffer wr = new StringBuffer("#!/bin/sh");
		    wr.append("\n");
		    // Unlike executeBatchByUser, cwd is required here; a null cwd writes cd 'null'.
		    wr.append("cd '" + cwd + "';\n");

		    String _scripts = scripts;
		    if(appTop != null) {
		    	if(scripts.startsWith("'")) _scripts = scripts.substring(1);
		    	if(!_scripts.startsWith("/") && !_scripts.startsWith("$"))
		    	{
		    		scripts = "'" + appTop + "/" + _scripts;
		    	}
		    }
		    
		    wr.append(scripts.replace('\r', ' '));
		    
		    writer.write(wr.toString());
		    writer.flush();
		    writer.close();
		    writer = null;

		    // Using "su user" to execute the script as another user
			retValue = this.execute(new String[] { "su", user, "-s", "/bin/sh", "-c", temp.getAbsolutePath()}, env, timeout);
			
	    } catch (Exception e) {
	    	logger.error(e);

	    } finally {
	    	if (writer != null) {
				try {
					writer.close();
					writer = null;
				} catch (Exception th) {
					logger.error(th.getMessage(), th);
				}
			}
	    	
	        if (temp != null) {
	        	temp.delete();
	        }
	    }
	    
        return retValue;
    }
    
    
    /**
     * Writes the script into an executable temporary shell file that changes to cwd,
     * then executes that file through "su user".
     */
    public int executeBatchAsUserWithCWD(String user
    		, String scripts
    		, String[] env
    		, long timeout, String cwd, boolean isUserDefinedDir) throws IOException {
    	return executeBatchAsUserWithCWD(user, scripts, env, timeout, cwd, null, isUserDefinedDir);
    }
    
    /**
     * Execute standard LSF command as user other than LSF admin in UN*X
     * @param cmd : LSF Command (blimit, lsload, bqueues,bhosts etc...). 
     */
    public int executeLSFCommandAsUserUnix(String cmd, String userName, int timeout) {
        
    	int retValue = -1;
        String[] command = null;

    	// changeUser is a Boolean and is unboxed here, so a null passed to the constructor throws
    	// NullPointerException.
    	if(changeUser){
	    	// On Linux -s /bin/sh forces the shell even when the user's login shell is different;
	    	// other systems get plain su -c.
	    	if(ShellHelper.ostype.indexOf("linux") != -1){
	            command = new String[] { "su", userName , "-s", "/bin/sh", "-c" , cmd};
	        }else{
	            command = new String[] { "su", userName , "-c" , cmd};
	        }
    	}else{
			// Without impersonation the command runs as this process's own user.
			command = new String[] { "/bin/sh", "-c", cmd};
	    }

        // Get run time system enviroment settings, specifically LSF variables 
        Map<String, String> runTimeEnv = System.getenv();
        List<String> sysEnv = new ArrayList<String>();
        for (Map.Entry<String, String> entry : runTimeEnv.entrySet()) {
    	    // Entries with an empty key or value are dropped; the remote and candidateStr variants
    	    // below keep them.
    	    if("".equals(entry.getKey()) || "".equals(entry.getValue()))
    	    		continue;
    	    
    	    sysEnv.add(entry.getKey() + "=" + entry.getValue());
    	}

        // Add LSB_NTRIES=1 to this list to avoid busy connection retries
        sysEnv.add("LSB_NTRIES=1");
        
        try{

        	retValue = this.execute(command, sysEnv.toArray(new String[sysEnv.size()]), timeout);

        } catch (IOException e){
            logger.error(e.getMessage());
        }
        
        return retValue;
    } 

    /**
     * Execute standard LSF command as user other than LSF admin
     * @param cmd : LSF Command (blimit, lsload, bqueues,bhosts etc...). 
     */
    public int executeLSFCommandAsUser(String cmd, String userName) {
        
        logger.debug("DEBUG : cmd["+ cmd + " ] userName [" + userName +"]");
    	int i = -1;
		int commandTimeout = this.getCommandTimeoutValue(); 

		//execute the command.
    	if(ShellHelper.ostype.indexOf("win") != -1){
	    	// On Windows the native call gets only LSB_NTRIES=1, not the process environment.
	    	String[] systemEnv = new String[1];
	    	systemEnv[0] = "LSB_NTRIES=1"; //set number of LSF tries to one (1) on Windows platfrom
	    	
	    	if(logger.isDebugEnabled())
	    		logger.debug("DEBUG 1: cmd["+ cmd + " ] userName [" + userName +"] changeUser[" +changeUser+"]");
	    	
	    	i = executeLSFCommandAsUserWindows(cmd, userName, commandTimeout, systemEnv, changeUser);
	    	
	    	
    	}else{
    		//pass the timeout value that is derrived above
    		i = this.executeLSFCommandAsUserUnix(cmd, userName, commandTimeout);
    	}
		
    	return i;
    }   

    /**
     * Builds the command line that runs an LSF command as the given user,
     * through lsrun when a remote host is given.
     * @param cmd : LSF Command (blimit, lsload, bqueues,bhosts etc...). 
     */
    private String[] mkRemoteCommand(String cmd, String userName, String hostName) {
        String[] command;
        
		// Null, empty or the literal "PAC Server" means the local host, so no lsrun is added.
		if (hostName != null && !"".equals(hostName) && !hostName.equals("PAC Server"))
		{
		    if("y".equalsIgnoreCase(LSFConf.getInstance().getConfigValue("LSF_DISABLE_LSRUN"))
		       && "local".equalsIgnoreCase(LSFConf.getInstance().getConfigValue("LSF_ROOT_REX")))
		    {
			command = new String[] { "lsrun" , "-m" , hostName, "su", userName , "-s", "/bin/sh" ,  "-c" , cmd};
		    }
		    else
		    {
				// Default path: su happens locally and lsrun runs as the user; the first branch
				// instead runs lsrun as this process's user and does su on the target host.
				command = new String[] { "su", userName , "-s", "/bin/sh" ,  "-c" , "lsrun -m " + hostName + " " + cmd };
				// A host given as "h1@cluster" is cut to "h1"; the leading space left in the
				// command string is ignored by sh.
				if(hostName.contains("@")){
					String[] tempHostName = hostName.split("@");
					hostName = tempHostName[0];
					command[5] = " lsrun -m " + hostName + " " + cmd;
				}
		    }
		}
		else
		{
		    command = new String[] { "su", userName , "-s", "/bin/sh" ,  "-c" , cmd};
		}
		if(logger.isDebugEnabled()){
			StringBuffer allcmd = new StringBuffer();
			// Parts are joined without separators, so this log line is for reading only and cannot
			// be pasted as a command.
			for (String s : command){
					allcmd.append(s);
			}
			logger.debug("LSF_DISABLE_LSRUN = " + LSFConf.getInstance().getConfigValue("LSF_DISABLE_LSRUN"));
			logger.debug("LSF_ROOT_REX = " + LSFConf.getInstance().getConfigValue("LSF_ROOT_REX"));
			logger.debug("Remote Execute command [" + hostName + "] [" + userName + "]" + " : " + allcmd.toString());
		}
        return command;
    }

    /**
     * Execute remote LSF command as LSF user
     * @param cmd : LSF Command (blimit, lsload, bqueues,bhosts etc...). 
     */
    public int executeRemoteLSFCommandAsUser(String cmd, String userName, String hostName) {
        
        int retValue = -1;

        String[] command = mkRemoteCommand(cmd, userName, hostName);
        
        // Get run time system enviroment settings, specifically LSF variables 
        Map<String, String> runTimeEnv = System.getenv();
        int envSize = runTimeEnv.keySet().size();
        // One slot more than the environment for LSB_NTRIES=1.
        String[] LSFEnv = new String[envSize + 1];
        int i = 0;

        for (Map.Entry<String, String> entry : runTimeEnv.entrySet()) {
            String envVar = entry.getKey() + "=" + entry.getValue();
            LSFEnv[i++] = envVar;
        }

        // Add LSB_NTRIES=1 to this list to avoid busy connection retries
        LSFEnv[i] = "LSB_NTRIES=1";

        try{

	        // Uses the default timeout, not PWS_COMMAND_TIMEOUT.
	        retValue = this.execute(command, LSFEnv, ShellHelper.DEFAULT_TIMEOUT);

        } catch (IOException e){
            logger.error(e.getMessage());
        }
        
        return retValue;
    } 

    /**
     * Execute standard LSF command as user other than LSF admin in UN*X
     * @param cmd : LSF Command (blimit, lsload, bqueues,bhosts etc...). 
     */
    public InputStream executeLSFCommandAsUser(String cmd, String userName, String candidateStr) {
        
        InputStream stream = null;

        // Always uses su -s /bin/sh regardless of changeUser or OS; candidateStr only selects this
        // overload.
        String[] command = new String[] { "su", userName , "-s", "/bin/sh" , "-c" , cmd};
        
        // Get run time system enviroment settings, specifically LSF variables 
        Map<String, String> runTimeEnv = System.getenv();
        int envSize = runTimeEnv.keySet().size();
        String[] LSFEnv = new String[envSize + 1];
        int i = 0;

        for (Map.Entry<String, String> entry : runTimeEnv.entrySet()) {
            String envVar = entry.getKey() + "=" + entry.getValue();
            LSFEnv[i++] = envVar;
        }

        // Add LSB_NTRIES=1 to this list to avoid busy connection retries
        LSFEnv[i] = "LSB_NTRIES=1";
        
        try{

	        stream = this.execute(command, LSFEnv, null);

        } catch (IOException e){
            logger.error(e.getMessage());
        }
        
        return stream;
    } 

	/**
	 * Backed by the library loaded in the static block, which only happens on Windows; elsewhere
	 * calling it throws UnsatisfiedLinkError. synchronized serialises calls on one instance.
	 */
	public synchronized native int executeLSFCommandAsUserWindows(String cmd, String userName, int timeout, String[] env, boolean changeUser);


    /**
     * Execute remote LSF command as LSF user
     * @param cmd : LSF Command (blimit, lsload, bqueues,bhosts etc...). 
     */
    public InputStream executeRemoteLSFCommandAsUser(String cmd, String userName, String candidateStr, String hostName) {
        
        InputStream stream = null;

        String[] command = mkRemoteCommand(cmd, userName, hostName);
        
        // Get run time system enviroment settings, specifically LSF variables 
        Map<String, String> runTimeEnv = System.getenv();
        int envSize = runTimeEnv.keySet().size();
        String[] LSFEnv = new String[envSize + 1];
        int i = 0;

        for (Map.Entry<String, String> entry : runTimeEnv.entrySet()) {
            String envVar = entry.getKey() + "=" + entry.getValue();
            LSFEnv[i++] = envVar;
        }

        // Add LSB_NTRIES=1 to this list to avoid busy connection retries
        LSFEnv[i] = "LSB_NTRIES=1";
        
        try{

	        stream = this.execute(command, LSFEnv, null);

        } catch (IOException e){
            logger.error(e.getMessage());
        }
        
        return stream;
    } 
    /**
     * Execute command as user in UN*X
     * @param cmd : blimit, lsload, bqueues, bhosts etc...
     */
    public int executeCommandAsUser(String cmd, String userName) throws Exception {
        
        int returnCode = -1;

        // Should be "su userName -s /bin/sh -c cmd"
    	String[] cmdLine = new String[] {"su", userName , "-s", "/bin/sh"  , "-c" ,cmd };

        // Get run time system environment settings, specifically LSF variables 
        Map<String, String> runTimeEnv = System.getenv();
        int envSize = runTimeEnv.keySet().size();
        String[] LSFEnv = new String[envSize + 1];
        int i = 0;

        for (Map.Entry<String, String> entry : runTimeEnv.entrySet()) {
            String envVar = entry.getKey() + "=" + entry.getValue();
            LSFEnv[i++] = envVar;
        }

        // Add LSB_NTRIES=1 to this list to avoid busy connection retries
        LSFEnv[i] = "LSB_NTRIES=1";

        
        try{
	        // Runs with the default timeout; any exception from execute is logged and -1 is
	        // returned.
	        returnCode = this.execute(cmdLine, LSFEnv);
        } catch (Exception e){
        	logger.error(e);
        }
        
        return returnCode;
    }

    public String bufReader2Str(BufferedReader reader){
		StringBuffer buf = new StringBuffer();
		String line;
		try{
			// Every line gets "\n", so the result always ends in a newline unless empty, and CRLF
			// becomes LF; on IOException the lines read so far are returned. The reader is not
			// closed.
			while ((line = reader.readLine()) != null) {
				buf.append(line+"\n");
			}
		}catch(IOException e){
			logger.error("Couldn't read response "+e.getMessage());
		}
		return buf.toString();
    }



     /**
     * Execute standard LSF command as user on the given host through ssh
     * @param cmd : LSF Command (blimit, lsload, bqueues,bhosts etc...). 
     */
    public int executeLSFCommandAsUserSshUnix(String cmd, String userName, String hostName) {
        
    	int retValue = -1;
        String[] command = null;

            // cmd is wrapped in single quotes for the remote shell, so a single quote inside cmd
            // would end the quoting.
            command = new String[] { "ssh", userName+"@"+hostName, "/bin/sh -c "+"'"+cmd+"'"};
       
        // Get run time system enviroment settings, specifically LSF variables 
        Map<String, String> runTimeEnv = System.getenv();
        List<String> sysEnv = new ArrayList<String>();
        for (Map.Entry<String, String> entry : runTimeEnv.entrySet()) {
    	    if("".equals(entry.getKey()) || "".equals(entry.getValue()))
    	    		continue;
    	    
    	    sysEnv.add(entry.getKey() + "=" + entry.getValue());
    	}

        // Add LSB_NTRIES=1 to this list to avoid busy connection retries
        sysEnv.add("LSB_NTRIES=1");
        
        try{
        	int commandTimeout = this.getCommandTimeoutValue(); 
	        // The environment goes to the local ssh process; the timeout comes from
	        // PWS_COMMAND_TIMEOUT.
	        retValue = this.execute(command, sysEnv.toArray(new String[sysEnv.size()]), commandTimeout);
	        
        } catch (IOException e){
            logger.error(e.getMessage());
        }
        
        return retValue;
    } 

	/**
	 * Reads PWS_COMMAND_TIMEOUT from the GUI properties; -1 if it is missing or not a number.
	 */
	public int getCommandTimeoutValue()
	{
		Properties props = GuiHelper.getInstance().getProps();
		
		int commandTimeout = ShellHelper.DEFAULT_TIMEOUT;
		
			try
			{
				// Get command.timeout value
				String aTimeout = String.valueOf(ShellHelper.DEFAULT_TIMEOUT);

				if(null != props)
				{
					aTimeout = props.getProperty("PWS_COMMAND_TIMEOUT", aTimeout);    			
				}

				// parseInt does not trim, so "30" gives 30 but " 30" or a missing number gives -1
				// through the catch.
				commandTimeout = Integer.parseInt(aTimeout);
			}
			catch(Exception e)
			{
				//set default timeout here.
				commandTimeout = ShellHelper.DEFAULT_TIMEOUT;
				
				logger.error(e.getMessage());
				
			}
    	
		if(logger.isDebugEnabled()) logger.debug("commandTimeout=" + commandTimeout);
		
		return commandTimeout;
	}

}
