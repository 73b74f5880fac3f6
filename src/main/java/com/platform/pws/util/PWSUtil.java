/*
 * Helpers shared by the web-service layer: they turn batch-system objects (jobs, hosts, queues,
 * cluster info) into lighter model objects, build paging and action URLs from servlet requests,
 * and look up localized messages. They also resolve the logged-in user, creating that user with
 * default roles on first login. Several methods run commands through ShellHelper, locally, over
 * ssh or by scp, and fold stdout and stderr into one semicolon-separated string returned in a
 * ResultEntry with a success flag. Every command path reads PWS_USER_IMPERSONATION to decide
 * whether ShellHelper switches user. encrypt and decrypt derive an AES key from PWS_ENCRYPTION_KEY
 * and exchange ciphertext as uppercase hex.
 */
package com.platform.pws.util;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.framework.security.model.Role;
import com.platform.gui.framework.security.model.User;
import com.platform.gui.framework.security.service.RoleService;
import com.platform.gui.framework.security.service.UserService;
import com.platform.gui.pac.batchservice.ClusterInfo;
import com.platform.gui.pac.batchservice.Job;
import com.platform.gui.pac.batchservice.LSFService;
import com.platform.gui.pac.util.shell.ShellHelper;
import com.platform.pws.model.cluster.LSFPseudoClusterInfo;
import com.platform.pws.model.host.LSFHost;
import com.platform.pws.model.host.LSFPseudoHost;
import com.platform.pws.model.job.LSFJob;
import com.platform.pws.model.job.LSFPseudoJob;
import com.platform.pws.model.queue.LSFPseudoQueue;
import com.platform.pws.model.queue.LSFQueue;
import com.platform.pws.service.ServiceFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * Provides utility methods
 */
public class PWSUtil {
    /**
     * Lowercased once at class load; getCASUser only checks it for "win" to choose the Windows
     * domain-name handling.
     */
    private static final String ostype = System.getProperty("os.name").toLowerCase();
    static Logger logger = Logger.getLogger(PWSUtil.class);
	public static String dateTimeFormatString = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * Formats with the pattern above, for example 2020-01-02T03:04:05+0000 for a GMT date, where Z
	 * gives a numeric zone offset.
	 */
	public static DateFormat stdDateFormat = new SimpleDateFormat(dateTimeFormatString);
    /**
     * Two accepted header date forms, an RFC 1123 style GMT form and the same ISO-like form as
     * dateTimeFormatString.
     */
    public static String[] headerDatePattern = {"EEE, d MMM yyyy HH:mm:ss 'GMT'", "yyyy-MM-dd'T'HH:mm:ssZ"};
    /**
     * Base name of the resource bundle that both getMessage overloads load.
     */
    private static final String RESOURCE_NAME = "com.platform.pws.pwsResource";
	// returns true if the url request parameter contains data other than "any"
	public static boolean paramIsNotEmpty(String param) {
		// A blank or whitespace-only value counts as empty, and the check for "any" is
		// case-sensitive, so "ANY" counts as real data.
		return (param != null && !"".equals(param.trim()) && !"any".equals(param));
	}
	
	/**
	 * Splits a comma-separated value, so "a,b" gives [a, b], with no trimming of items. Null or
	 * blank input gives an empty ArrayList, while other input gives a fixed-size list from
	 * Arrays.asList that cannot be added to.
	 */
	public static List<String> toList(String param) {
		List<String> list = new ArrayList<String>();
		if (param != null && !"".equals(param.trim())) {
			list = Arrays.asList(param.split(","));
		}
		return list;
	}
	
	public static LSFPseudoJob toLSFPseudoJob(Job job) {
		LSFPseudoJob lsfPseudoJob = null;
		if (job != null) {
			lsfPseudoJob = new LSFPseudoJob();
			lsfPseudoJob.setJobId(job.getId());
			lsfPseudoJob.setJobName(job.getJobName());
			lsfPseudoJob.setJobStatus(job.getStatusStr());
			lsfPseudoJob.setCommand(job.getCommand());
			lsfPseudoJob.setUser(job.getUser());
			lsfPseudoJob.setExHosts(job.getExHosts());
			lsfPseudoJob.setFromHost(job.getFromHost());
			lsfPseudoJob.setQueue(job.getQueue());
			// Only the submit time is unwrapped with getTime(), so a job whose submit time is null
			// fails here, unlike the start and end times, which are passed through as they are.
			lsfPseudoJob.setSubmitTimeGMT(job.getSubmitTime().getTime());
			lsfPseudoJob.setStartTimeGMT(job.getStartTime());
			lsfPseudoJob.setEndTimeGMT(job.getEndTime());
		}
		return lsfPseudoJob;
	}

	public static LSFJob toLSFJob(Job job) {
		LSFJob lsfJob = null;
		if (job != null) {
			lsfJob = new LSFJob();
			lsfJob.setJobId(job.getId());
			lsfJob.setJobName(job.getJobName());
			lsfJob.setUser(job.getUser());
			lsfJob.setJobStatus(job.getJobStatus());
			lsfJob.setQueue(job.getQueue());
			lsfJob.setFromHost(job.getFromHost());
			lsfJob.setExHosts(job.getExHosts());
			lsfJob.setCommand(job.getCommand());
			lsfJob.setSubmitTimeGMT(job.getSubmitTime().getTime());
			lsfJob.setRunTime(job.getRun());
			lsfJob.setPriority(job.getPriority());
			lsfJob.setInfile(job.getInfile());
			lsfJob.setOutfile(job.getOutfile());
			lsfJob.setStartTimeGMT(job.getStartTime());
			lsfJob.setEndTimeGMT(job.getEndTime());
			lsfJob.setProjectName(job.getProjectName());
			lsfJob.setCwd(job.getCwd());
			lsfJob.setExecCwd(job.getExecCwd());
			lsfJob.setAskedHostsStr(job.getAskedHostsStr());
			lsfJob.setApplication(job.getApplication());
			lsfJob.setDescription(job.getDescription());
			lsfJob.setJobGroup(job.getJobGroup());
			// The exit status is stored as text, so a numeric 0 becomes "0".
			lsfJob.setExitStatus(String.valueOf(job.getExitStatus()));
			lsfJob.setPendReason(job.getPendReason());
			lsfJob.setMem(job.getMem());
			lsfJob.setSwap(job.getSwap());
			lsfJob.setNthreads(job.getNthreads());
			lsfJob.setPgidStr(job.getPgidStr());
			lsfJob.setPidStr(job.getPidStr());
			lsfJob.setNumProcessors(job.getNumProcessors());
			lsfJob.setCpuTime(job.getCpuTime());
			lsfJob.setuTime(job.getuTime());
			lsfJob.setsTime(job.getsTime());
			lsfJob.setRunLimit(job.getRunLimit());
			lsfJob.setExecUserName(job.getExecUserName());
			lsfJob.setExecHome(job.getExecHome());
			lsfJob.setResReq(job.getResReq());
			lsfJob.setUserGroup(job.getUserGroup());

		}
		return lsfJob;
	}
	
	/**
     * Get i18n message according to the language.
     * It's like the format of "this {0} is a test for testing {1} variables"
	 * @param key
	 * @param locale
	 * @param variables
	 * @return
	 */
    public static String getMessage(String key, Locale locale, String... variables) {
    	ResourceBundle rb;
        if (locale == null) {
            rb = ResourceBundle.getBundle(RESOURCE_NAME, Locale.getDefault());
        } else {
            rb = ResourceBundle.getBundle(RESOURCE_NAME, locale);
        }
        // ResourceBundle.getString throws MissingResourceException for an unknown key, so value is
        // never null after this call.
        String value = rb.getString(key);
        // Read variables to fill 
        if (variables != null){
        	// Placeholders are replaced by position: with the text "job {0} on {1}" and variables
        	// ("12","hostA") the result is "job 12 on hostA". A null variable leaves its
        	// placeholder in the text, and placeholders with no matching variable stay as they
        	// are.
        	for (int i = 0; i < variables.length; i++){
        		if (value != null && variables[i] != null){
	        		value = value.replace("{" + i + "}", variables[i]);
        		}
        	}
        }
	   return value;
    }

    /**
     * Same bundle lookup as the variadic overload but with no substitution, so any "{0}" in the
     * text is returned literally.
     */
    public static String getMessage(String key, Locale locale) {
        ResourceBundle rb;
        if (locale == null) {
            rb = ResourceBundle.getBundle(RESOURCE_NAME, Locale.getDefault());
        } else {
            rb = ResourceBundle.getBundle(RESOURCE_NAME, locale);
        }
        String value = rb.getString(key);
       return value;
    }

    public static String getURLBy(HttpServletRequest request) {
    	// getRequestURL excludes the query string, so the query string is appended again to
    	// rebuild the full address.
    	String url = request.getRequestURL().toString();
    	String queryString = request.getQueryString();
    	if (queryString != null && queryString.length() > 0) {
    		url += "?" + queryString;
    	}
		return url;
	}
	
    public static String getURLBy(HttpServletRequest request, int start, int pageSize) {
    	String url = getURLBy(request);
    	if (url.contains("?")) {
    		// Rewrites existing paging values in place. For example ".../jobs?start=10&state=run"
    		// with start 0 and pageSize 20 becomes ".../jobs?start=0&state=run", and the pagesize
    		// check below then appends "&pagesize=20".
    		url = url.replaceAll("([?&])start=[0-9]*", "$1start=" + start)
    				 .replaceAll("([?&])pagesize=[0-9]*", "$1pagesize=" + pageSize);
    		// Adds start only when the query had no start parameter at all.
    		if (!url.matches(".*[?&]start=.*")) {
    			url += "&start=" + start;
    		}
    		if (!url.matches(".*[?&]pagesize=.*")) {
    			url += "&pagesize=" + pageSize;
    		}
    	} else {
    		// With no query string at all, both paging parameters open a new one.
    		url += "?start=" + start + "&pagesize=" + pageSize;
    	}
		return url;
	}
	
    public static String getActionURLBy(HttpServletRequest request) {
    	String url = request.getRequestURL().toString();
		// Drops the last path segment, so ".../ws/jobs/123" gives ".../ws/jobs".
		return url.substring(0, url.lastIndexOf("/"));
	}
	
	public static boolean isVaildJobId(String jobId) {
		// Accepts positive integers with no leading zero: "123" matches, while "0", "012" and ""
		// do not.
		Pattern pattern = Pattern.compile("[1-9]\\d*");
		Matcher isNum = pattern.matcher(jobId);
		return isNum.matches();
	}
	
	/**
	 * Returns the normalized login name, not the User, and creates a User record with default
	 * roles when none exists yet. A null remote user skips all lookups and returns null.
	 */
	public static String getCASUser (HttpServletRequest request, UserService userService, RoleService roleService) throws Exception {
		String casUserName = request.getRemoteUser();
		User user = null;
		if (logger.isDebugEnabled()) { 
			logger.debug("getCASUser() getRemoteUser returned=[" + casUserName + "]");
		}
		if (casUserName != null) {
			// On Windows, "name@DOMAIN" and "DOMAIN\name" both split into a domain and a user. A
			// name with neither separator gets the domain ".", which differs from COMPUTERNAME and
			// so is stored as ".\name".
			if (ostype.indexOf("win") >= 0) {
				// if  remote user name contains @, domain name part is the part after @,
				// if it contains \, the domain name part is the part before \, 
				// otherwise, it's the local user (current machine).
				String domainName = null, userName = null;
				int atIndex = casUserName.indexOf ("@");
				if (atIndex >= 0) {
					domainName = casUserName.substring(atIndex+1);
					userName = casUserName.substring(0, atIndex);
				} else {
					int backslashIndex = casUserName.indexOf ('\\');
					if (backslashIndex >= 0) {
						domainName = casUserName.substring(0, backslashIndex);
						userName = casUserName.substring(backslashIndex+1);
					} else {
						domainName = ".";
						userName = casUserName;
					}
				}

				if (domainName.toUpperCase().equals(System.getenv("COMPUTERNAME").toUpperCase())) {
					casUserName = ".\\" + userName;
					user = userService.findByName(casUserName);
				} else {
					casUserName = domainName.toUpperCase() + "\\" + userName;
					user = userService.findByName(casUserName);
					if (user == null){
						// The user name set in last change may be lower case, so also try it
						casUserName = domainName.toLowerCase() + "\\" + userName;
						user = userService.findByName(casUserName);
					}
					// When neither case matches, the upper-case form is kept, so a newly created
					// user is stored with an upper-case domain.
					if (user == null) {
						// set the name to upper case user name, if both upper case version and lower case version are not found in Users
						casUserName = domainName.toUpperCase() + "\\" + userName;
					}
				}
				if (logger.isDebugEnabled()) { 
					logger.debug("getCASUser() transformed userName returned=[" + casUserName + "]");
				}
			} else {
				// if os is not windows, use user name without changes
				user = userService.findByName(casUserName); 
			}
			
			// A first login creates the user. An LSF admin, as reported by the security service,
			// gets both the Cluster Administrator and Normal User roles, and any other user gets
			// Normal User only.
			if (user == null) { // User not found, create the user
				user = new User();
				user.setName(casUserName);
				// for new user, assign normal user role and then assign Cluster Administrator role to super user
				if (ServiceFactory.getSecurityService().isLSFAdminUser (casUserName))
					userService.addAndAssignToRoles(user, new Role[]{roleService.findByName("Cluster Administrator"),roleService.findByName("Normal User")});
				else
					userService.addAndAssignToRoles(user, new Role[]{roleService.findByName("Normal User")});
			}
		}
		if (logger.isDebugEnabled()) { 
			logger.debug("getCASUser() getRemoteUser at the end returned=[" + casUserName + "]");
		}
		return casUserName;
	}

	/**
	 * Copies only the summary fields of the host into the lighter model; null input gives null.
	 */
	public static LSFPseudoHost toLSFPseudoHost(LSFHost host) {
		LSFPseudoHost lsfPseudoHost = null;
		if (host != null) {
			lsfPseudoHost = new LSFPseudoHost();
			lsfPseudoHost.setBaseStatus(host.getBaseStatus());
			lsfPseudoHost.setBatchStatus(host.getBatchStatus());
			lsfPseudoHost.setHostName(host.getHostName());
			lsfPseudoHost.setJlPerUser(host.getJlPerUser());
			lsfPseudoHost.setNumJobs(host.getNumJobs());
			lsfPseudoHost.setNumReserved(host.getNumReserved());
			lsfPseudoHost.setNumRun(host.getNumRun());
			lsfPseudoHost.setNumSlots(host.getNumSlots());
			lsfPseudoHost.setNumSsusp(host.getNumSsusp());
			lsfPseudoHost.setNumUsusp(host.getNumUsusp());
			lsfPseudoHost.setServerType(host.getServerType());
			lsfPseudoHost.setStaticResources(host.getStaticResources());
		}
		return lsfPseudoHost;
	}
	
	/**
	 * Copies only the summary counters and limits of the queue; null input gives null.
	 */
	public static LSFPseudoQueue toLSFPseudoQueue(LSFQueue queue) {
		LSFPseudoQueue lsfPseudoQueue = null;
		if (queue != null) {
			lsfPseudoQueue = new LSFPseudoQueue();
			lsfPseudoQueue.setJlPerHost(queue.getJlPerHost());
			lsfPseudoQueue.setJlPerProcessor(queue.getJlPerProcessor());
			lsfPseudoQueue.setJlPerUser(queue.getJlPerUser());
			lsfPseudoQueue.setMaxNumJobSlots(queue.getMaxNumJobSlots());
			lsfPseudoQueue.setNumJob(queue.getNumJob());
			lsfPseudoQueue.setNumPend(queue.getNumPend());
			lsfPseudoQueue.setNumRun(queue.getNumRun());
			lsfPseudoQueue.setNumSsusp(queue.getNumSsusp());
			lsfPseudoQueue.setPriority(queue.getPriority());
			lsfPseudoQueue.setQueueName(queue.getQueueName());
			lsfPseudoQueue.setStatus(queue.getStatus());
		}
		return lsfPseudoQueue;
	}
	
	public static LSFPseudoClusterInfo toLSFPseudoClusterInfo(ClusterInfo clusterInfo, String lsfVersion) {
		LSFPseudoClusterInfo pClusterInfo = null;
		if (clusterInfo != null) {
			pClusterInfo = new LSFPseudoClusterInfo();
			pClusterInfo.setClusterName(clusterInfo.getClusterName());
			pClusterInfo.setStatus(clusterInfo.getStatus());
			pClusterInfo.setMasterHost(clusterInfo.getMasterName());
			//Set admins
			String[] admins = clusterInfo.getAdmins();
			// Each array that is present is joined with single spaces, so admins {"a","b"} give "a
			// b". A null array leaves that field unset.
			if (admins != null){
				StringBuilder adminStringBuilder = new StringBuilder();
				adminStringBuilder.append(admins[0]);
				for (int i=1; i< admins.length; i++)
					adminStringBuilder.append(" " + admins[i]);
				pClusterInfo.setAdmins(adminStringBuilder.toString());
			}
			//Set host type
			String[] hostTypes = clusterInfo.getHostTypes();
			if (hostTypes != null){
				StringBuilder hostTypeStringBuilder = new StringBuilder();
				hostTypeStringBuilder.append(hostTypes[0]);
				for (int i=1; i< hostTypes.length; i++)
					hostTypeStringBuilder.append(" " + hostTypes[i]);
				pClusterInfo.setHostType(hostTypeStringBuilder.toString());
			}
			//Set host model
			String[] hostModels = clusterInfo.getHostModels();
			if (hostModels != null){
				StringBuilder hostModelStringBuilder = new StringBuilder();
				hostModelStringBuilder.append(hostModels[0]);
				for (int i=1; i< hostModels.length; i++)
					hostModelStringBuilder.append(" " + hostModels[i]);
				pClusterInfo.setHostModel(hostModelStringBuilder.toString());
			}
			pClusterInfo.setLsfVersion(lsfVersion);
		}
		return pClusterInfo;
	}
	
	// define entry for CLI operation result <Boolean,String>,Key=succeed or failed .
	static public class ResultEntry<K, V> implements Map.Entry<K, V> {
        /**
         * The key is fixed at construction; only the value can be replaced, through setValue.
         */
        private final K key;
        private V value;

        public ResultEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Returns the replaced value, as the Map.Entry contract requires.
         */
        public V setValue(V value) {
            V oldValue = this.value;
            this.value = value;
            return oldValue;
        }

        public V getValue() {
            return value;
        }

        public K getKey() {
            return key;
        }
 }

	/**
	 * Runs the command once per argument string, for example "bkill" with ["12","13"] runs "bkill
	 * 12" then "bkill 13", and joins the outputs. The result is TRUE only if every run exits with
	 * 0, and a failure does not stop the later runs.
	 */
	public static Map.Entry<Boolean,String> doAction(String command,List<String> cmdArgs,String userName){
		Boolean execResult=Boolean.TRUE;
		StringBuilder sb=new StringBuilder();
        Properties props = GuiHelper.getInstance().getProps();
        // Impersonation defaults to on when no properties are loaded or the key is missing.
        String impersonationConfig  = "Y"; // default value is yes
        if (null != props){
        	 impersonationConfig = props.getProperty("PWS_USER_IMPERSONATION","Y");
        }
        Boolean changeUser=toBooleanFromImpersonationConfig(impersonationConfig);
		ShellHelper execLSFcmd=new ShellHelper(changeUser);
		for (String strCmdArgs:cmdArgs){
			String execCmd=command+" "+strCmdArgs;
			// A single-space argument stands for "no arguments" and runs the bare command.
			if(strCmdArgs.equalsIgnoreCase(" ")){
				execCmd=command;
			}
			if(logger.isDebugEnabled()){logger.debug("doAction execCmd = "+execCmd+";changeUser = "+Boolean.toString(changeUser));}
			int exitValue=execLSFcmd.executeLSFCommandAsUser(execCmd, userName);
			if(logger.isDebugEnabled()){logger.debug("doAction exitValue = "+exitValue);}
			if(exitValue!=0){
				execResult = Boolean.FALSE;
			}
			
			String out=execLSFcmd.getStdout();
			String err=execLSFcmd.getStderr();
			if(logger.isDebugEnabled()){
				logger.debug("doAction err = "+err);
				logger.debug("doAction out = "+out);
			}
			// Non-blank stderr is appended to stdout after a ";" so both reach the caller in one
			// string.
			if( (err != null) && !(err.trim().equals("")) ){
				out=out+";"+err;
			}
			
			out=out.replaceAll("<< output from stdout >>", "");
			out = out.trim();
			// Each newline becomes a separator. For stdout "a\nb" and empty stderr the text
			// becomes "a;b" and then "a;b;" below, while output that is empty after trimming adds
			// nothing.
			if((out.equals("\n"))||(out.equals(""))){
				out=out.replaceAll("\n", "");			
			}else{
				out=out.replaceAll("\n", ";");			
			}
			
			if(out.startsWith(";")){
				out=out.substring(1);
			}
			
			if( (!out.equals("")) && (!out.endsWith(";")) ){
				out=out+";";
			}			
			
			sb.append(out);
		}
		String retOut = sb.toString();
		// A run whose stdout was empty but had stderr leaves a leading ";" only if it was first.
		// This strips one such separator from the front of the joined text.
		if (retOut.startsWith(";")){
			retOut = retOut.substring(1);
		}
		Map.Entry<Boolean, String> result = new ResultEntry<Boolean, String>(execResult,retOut);
		return result;
	}
    /**
     * Builds a new JAXBContext for each call and reads a single object of the given class from the
     * reader. The caller must cast the result.
     */
    public static Object toObject(Class<?> clazz, Reader reader) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance( clazz );
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        return unmarshaller.unmarshal( reader );
    }
    
    public static String toStringWithComma(List<String> paramList){
		String stringList=null;
		if( paramList != null){
			// Relies on List.toString: ["a","b"] gives "[a, b]", then brackets are cut and all
			// spaces removed to give "a,b". Spaces inside the items are removed too, and null
			// input returns null.
			stringList = paramList.toString();
			stringList = stringList.substring(1, stringList.length() - 1);
			stringList=stringList.replaceAll(" ", "");
		}
		return stringList;
	}
    
    /**
     * Only "no" or "n", in any case, turn impersonation off; null, "Y", "yes" and any other value
     * keep it on.
     */
    public static Boolean toBooleanFromImpersonationConfig(String config){
    	Boolean value=Boolean.TRUE;
        if ( (null != config) && (config.equalsIgnoreCase("no") || config.equalsIgnoreCase("n"))){
        	value=Boolean.FALSE;
        }
       return value;
    }
	/**
	 * Performs an action in ssh,such as run command in remote server
	 * 
	 * @param command
	 *            the command must be compatible with respective operating system command.
	 * @param userName
	 *            to execute in ssh the command
	 * @param hostName
	 *            the target host name
	 * @return {@link Map.Entry} entry object; Boolean : Execution result (success/failed(0,1))
	 * String : Error or output information.
	 */
    public static Map.Entry<Boolean,String> doSSHAction(String command,String userName,String hostName){
    	// Starts as failed and becomes TRUE only on exit code 0, the reverse of doAction's
    	// default.
    	Boolean execResult=Boolean.FALSE;
		StringBuilder sb=new StringBuilder();
        Properties props = GuiHelper.getInstance().getProps();
        String impersonationConfig = "Y"; // default value is yes
        if (null != props){
        	impersonationConfig = props.getProperty("PWS_USER_IMPERSONATION","Y");
        }
		Boolean changeUser=toBooleanFromImpersonationConfig(impersonationConfig);
		ShellHelper execLSFcmd=new ShellHelper(changeUser);
		int exitValue=execLSFcmd.executeLSFCommandAsUserSshUnix(command, userName, hostName);
		if(logger.isDebugEnabled()){logger.debug("doSSHAction exitValue = "+exitValue);}
		if(exitValue==0){
			execResult = Boolean.TRUE;
		}
		String out = execLSFcmd.getStdout();
		String err = execLSFcmd.getStderr();
		if(logger.isDebugEnabled()){
			logger.debug("doSSHAction err = "+err);
			logger.debug("doSSHAction out = "+out);
		}
		if((err != null  && !(err.trim().equals("")) )){
			out=out+";"+err;
		}
		// Unlike doAction, output is not trimmed first and an empty result still comes back as a
		// single ";".
		out=out.replaceAll("\n", ";");			
		if(out.startsWith(";")){
				out=out.substring(1);
		}
		if( !out.endsWith(";")){
			out=out+";";
		}
		sb.append(out);
		Map.Entry<Boolean, String> result = new ResultEntry<Boolean, String>(execResult,sb.toString());
		return result;
	}
    
	/**
	 * Performs cat command in a unix system
	 * @param fullFilePath the full path of the file to print
	 * @param userName to execute in ssh the command
	 * @param hostName the target host name
	 * @return {@link Map.Entry} entry object; Boolean : Execution result (success/failed(0,1))
	 * String : Error or output information.
	 */
    public static Map.Entry<Boolean,String> doSSHCatFile(String fullFilePath,String userName,String hostName){
    	// The path is joined into the command text as it is, with no quoting, so a path containing
    	// spaces is split into several arguments.
    	String command="cat"+" "+fullFilePath;
    	return doSSHAction(command, userName, hostName);
    }
    
    /**
	 * Performs copy command in a unix system
	 * @param src the source full path
	 * @param dst the target full path
	 * @param userName to execute in ssh the command
	 * @param hostName the target host name
	 * @return {@link Map.Entry} entry object; Boolean : Execution result (success/failed(0,1))
	 * String : Error or output information.
	 */
	public static Map.Entry<Boolean, String> doSSHFileCopyUnix(String src,
			String dst, String userName, String hostName) {
        String command="cp"+" "+src+ " "+dst;
    	return doSSHAction(command, userName, hostName);
	}
	    
    /**
     * Copies a local file to "user@host:dst" by running scp through ShellHelper's timed execute
     * with an argument array. An IOException is only logged and leaves retValue at -1, so the
     * result is FALSE with whatever output the helper holds.
     */
    public static Map.Entry<Boolean,String> scpFileCommandUnix(String src,String dst,String userName,String hostName){
    	
		Boolean execResult = Boolean.FALSE;
		StringBuilder sb = new StringBuilder();
        Properties props = GuiHelper.getInstance().getProps();
        String impersonationConfig = "Y"; // default value is yes
        if (null != props) {
        	impersonationConfig = props.getProperty("PWS_USER_IMPERSONATION","Y");
        }
		Boolean changeUser = toBooleanFromImpersonationConfig(impersonationConfig);
		ShellHelper execCmd = new ShellHelper(changeUser);
		int retValue = -1;
		
		// Passing the arguments as an array keeps src and the remote target as single arguments
		// even if they contain spaces.
		String[] command = new String[3];
		command[0] = "scp";
		command[1] = src;
		command[2] = userName+"@"+hostName+":"+dst;
		try {
			int commandTimeout = execCmd.getCommandTimeoutValue();
			retValue = execCmd.execute(command, null, commandTimeout);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

		if(logger.isDebugEnabled()){logger.debug("scpFileCommandUnix retValue = "+retValue);}
		if (retValue == 0) {
			execResult = Boolean.TRUE;
		}
		String out = execCmd.getStdout();
		String err = execCmd.getStderr();
		if(logger.isDebugEnabled()){
			logger.debug("scpFileCommandUnix err = "+err);
			logger.debug("scpFileCommandUnix out = "+out);
		}
		if ((err != null && !(err.trim().equals("")))) {
			out = out + ";" + err;
		}

		out = out.replaceAll("\n", ";");
		if (out.startsWith(";")) {
			out = out.substring(1);
		}
		if (!out.endsWith(";")) {
			out = out + ";";
		}
		sb.append(out);
		Map.Entry<Boolean, String> result = new ResultEntry<Boolean, String>(
				execResult, sb.toString());
		return result;
	}

   /**
    * Writes the content to a local temp file, copies it to the remote path with
    * scpFileCommandUnix, and returns that copy's result. The finally block closes the writer and
    * deletes the temp file after the copy has finished, whether or not it succeeded.
    */
   public static Map.Entry<Boolean,String> doCreateRemoteFileUnix(String hostName,String userName,String path, String content,Locale sessionLocale) throws NonShareHelper.FileException, Exception {
	  BufferedWriter outBuff=null;
      File fTemp = null;
      try{
        // Takes the text from the last "/" of the path, slash included, as the temp-file prefix:
        // "/home/u/job.sh" gives "/job.sh".
        String fileName=path.substring(path.lastIndexOf("/"));
        fTemp = File.createTempFile(fileName, ".tmp");
        outBuff =new BufferedWriter(new FileWriter(fTemp));
        outBuff.write(content);
        outBuff.flush();
        return scpFileCommandUnix(fTemp.getAbsolutePath(),path,userName,hostName);
      }finally{
    	  //close BufferedWriter resource 
    	  if(outBuff!=null){
    		  outBuff.close();
    	  }
    	  //delete temp file
    	  fTemp.delete();
      }
  }
	
    /**
     * Reverses encrypt. It rebuilds the AES key with exactly the same steps, a SHA1PRNG seeded
     * from PWS_ENCRYPTION_KEY feeding a 128-bit KeyGenerator, so the same setting must be in place
     * as when the text was encrypted.
     */
    public static String decrypt(String content) throws NoSuchAlgorithmException, NoSuchPaddingException,  InvalidKeyException,  IllegalBlockSizeException, 
    	BadPaddingException,  UnsupportedEncodingException,	NoSuchProviderException{ 
    	byte[] contentByte=parseHexStr2Byte(content);
    	KeyGenerator kgen = KeyGenerator.getInstance("AES"); 
    	SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
    	// The seed is set before the generator produces anything; both encrypt and decrypt follow
    	// this order so they derive the same key from the same setting.
    	secureRandom.setSeed(getKey());
    	kgen.init(128, secureRandom);
        SecretKey secretKey = kgen.generateKey(); 
    	byte[] enCodeFormat = secretKey.getEncoded(); 
    	SecretKeySpec aeskey = new SecretKeySpec(enCodeFormat, "AES"); 
    	// Uses the same transformation name as encrypt, so both sides get the provider's default
    	// mode and padding for AES.
    	Cipher cipher = Cipher.getInstance("AES");
    	cipher.init(Cipher.DECRYPT_MODE, aeskey);
    	byte[] result = cipher.doFinal(contentByte);
        return new String(result, "utf-8"); 
    } 
    /**
     * Each pair of hex digits becomes one byte: "0A" gives 0*16+10 = 10, and "FF" gives 255,
     * stored as -1. An odd final digit is ignored, and null or empty input returns null.
     */
    private static byte[] parseHexStr2Byte(String hexStr){
        if (null==hexStr||hexStr.length()<1){
          return null;
        }
          byte[] result = new byte[hexStr.length()/2];
          for (int i = 0;i< hexStr.length()/2; i++){
             int high = Integer.parseInt(hexStr.substring(i*2,i*2+1), 16);
             int low = Integer.parseInt(hexStr.substring(i*2+1,i*2+2), 16);
             result[i] =(byte) ((high*16) + low);
          }
          return result;
       }

    /**
     * Encodes the UTF-8 bytes of the content with the derived AES key and returns the ciphertext
     * as uppercase hex, which decrypt accepts.
     */
    public static String encrypt(String content) throws NoSuchAlgorithmException, NoSuchPaddingException,  UnsupportedEncodingException,  
    	InvalidKeyException,  IllegalBlockSizeException,  BadPaddingException,	NoSuchProviderException { 
    	KeyGenerator kgen = KeyGenerator.getInstance("AES"); 
    	SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
    	secureRandom.setSeed(getKey()); 
    	kgen.init(128, secureRandom);
    	SecretKey secretKey = kgen.generateKey(); 
    	byte[] enCodeFormat = secretKey.getEncoded(); 
    	SecretKeySpec aeskey = new SecretKeySpec(enCodeFormat, "AES"); 
    	Cipher cipher = Cipher.getInstance("AES");
    	byte[] byteContent = content.getBytes("utf-8"); 
    	cipher.init(Cipher.ENCRYPT_MODE, aeskey);
    	byte[] result = cipher.doFinal(byteContent); 
    	return parseByte2HexStr(result); 
    } 
    
    /**
     * @return the key of the encrypted passwords, the setting PWS_ENCRYPTION_KEY
     */
    private static byte[] getKey() throws InvalidKeyException, UnsupportedEncodingException {
    	// A missing or blank setting raises InvalidKeyException with the localized
    	// error.encryption.key.none message, in the default locale.
    	String key = GuiHelper.getInstance().getProps().getProperty("PWS_ENCRYPTION_KEY", "");
    	if (key.trim().isEmpty()) {
    		throw new InvalidKeyException(getMessage("error.encryption.key.none", null));
    	}
    	return key.getBytes("utf-8");
    }

    private static String parseByte2HexStr(byte buf[]) { 
    	StringBuffer sb = new StringBuffer(); 
    	for (int i = 0; i < buf.length; i++){
    		// Masking with 0xFF turns a negative byte into 0–255, so -1 gives "ff". Single digits
    		// are padded, so 10 gives "0a", and every byte becomes exactly two uppercase
    		// characters.
    		String hex = Integer.toHexString(buf[i] & 0xFF); 
    		if (hex.length() == 1) {
    			hex = '0' + hex; 		}
    		sb.append(hex.toUpperCase()); 
    		} 
    	return sb.toString(); 
    } 
    
    /**
     * Returns the first admin of the first cluster reported by LSFService. An exception from that
     * service is logged and gives "", and no clusters also gives "".
     */
    public static String getPrimaryAdmin(){
    	
    	String primaryAdmin ="";
    	List<ClusterInfo> clusterInfos = null;
    	
    	try {
    	  clusterInfos = LSFService.getInstance().getClusterInfoes();
    		} catch (Exception e){
    			logger.error("PWSUtil: exception while getting primary Admin: "+e.toString());
    			return primaryAdmin;
    		}
    	
    	if(clusterInfos.size()>0){
        	String[] admins =  clusterInfos.get(0).getAdmins();
        	if(admins.length >0){
        		return admins[0];
        	}
        }

    	if (logger.isDebugEnabled()){    		
    	    logger.debug("PWSUtil: primary admin is  "+primaryAdmin);
        }
    	
    	return primaryAdmin;
    }
}
