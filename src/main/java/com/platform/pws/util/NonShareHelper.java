/*
 * Determines whether the LSF cluster's shared directory is visible from this host, and reads
 * master-host settings from local lsf.conf/ego.conf or from the master through a helper program.
 * One instance is cached in a static field. getInstance(userName) builds it by reading the LIM
 * port locally, running getConfigFromHost as that user, parsing its KEY=value output into the
 * master fields, and then looking for the cluster's lsb.events file. The no-argument getInstance
 * caches an instance with all fields unset if none exists yet. The static remote helpers build
 * lsrun commands that source the master profile.lsf and run them through ShellHelper.
 */
package com.platform.pws.util;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.pac.batchservice.LSFService;
import com.platform.gui.pac.util.shell.ShellHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

public class NonShareHelper {

    static Logger logger = Logger.getLogger(NonShareHelper.class);
    /**
     * Starts true and becomes false only when the constructor finishes detection and lsb.events is
     * missing; any failure during detection leaves it true.
     */
    private boolean isShared = true;

    /**
     * Checked exception for configuration parse failures and remote read failures; its message is
     * a localized text from PWSUtil.
     */
    public static class FileException extends Exception {

        private static final long serialVersionUID = 1L;

        public FileException(String msg) {
            super(msg);
        }

    }

    public boolean isShared(){
        return isShared;
    }
    
    /**
     * Master values stay null until the constructor parses getConfigFromHost output: LSF_CONFDIR
     * here, the first comma-separated part of EGO_SEC_CONF next, and LSB_SHAREDIR last, used only
     * to locate lsb.events.
     */
    private String masterLsfEnv;
    private String masterEgoEnv;
    private String masterShareDir;
    /**
     * Cached instance shared by both getInstance variants; once set it is never replaced.
     */
    private static NonShareHelper helper;
    public String getMasterLsfEnv() {
        return masterLsfEnv;
    }
    public void setMasterLsfEnv(String masterLsfEnv) {
        this.masterLsfEnv = masterLsfEnv;
    }
    
    public String getMasterEgoEnv() {
        return masterEgoEnv;
    }
    public void setMasterEgoEnv(String masterEgoEnv) {
        this.masterEgoEnv = masterEgoEnv;
    }
    

    /**
     * Used only by the no-argument getInstance, leaving every master field null and isShared true.
     */
    private NonShareHelper() {
   	}
    
    private NonShareHelper(String userName, Locale locale) throws Exception {
        String ostype = System.getProperty("os.name").toLowerCase();
        String osarch = System.getProperty("os.arch").toLowerCase();
        /**
         * use lib program to read the master host configuration
         */
        String libPath = System.getenv("GUI_LIBDIR");
        // The platform subdirectory is picked by substring tests on os.name in this order, e.g.
        // "Linux" lowercases to "linux", matches "nux" and appends "linux-x86_64/"; with no match
        // libPath stays as GUI_LIBDIR, which is concatenated directly, so it must end with a
        // separator.
        if (ostype.indexOf("win") != -1) {
            //windows;
            libPath = libPath +"win2003-x64/";
        } else if (ostype.indexOf("aix") != -1) {
            //AIX;
            libPath = libPath +"aix5-64/";
        } else if (ostype.indexOf("hp") != -1) {
            //hp
            libPath = libPath +"hpuxia64/";
        } else if (ostype.indexOf("sun") != -1) {
            // On Solaris, os.arch separates SPARC from x86 builds.
            if (osarch.startsWith("sparc")) {
                libPath = libPath +"sparc-sol10-64/";
            } else {
                libPath = libPath +"x86-64-sol10/";
            }
        } else if ((ostype.indexOf("nix") != -1) || (ostype.indexOf("nux") != -1)) {
            //linux
            libPath = libPath +"linux-x86_64/";
        }
        Properties props = GuiHelper.getInstance().getProps() ;
        // Impersonation defaults to "Y" when no properties are loaded or the key is absent; the
        // converted flag is passed to ShellHelper.
        String impersonationConfig = "Y";
        if ( null != props) {
            impersonationConfig = props.getProperty("PWS_USER_IMPERSONATION",
                    "Y");
        }
        Boolean changeUser = PWSUtil.toBooleanFromImpersonationConfig(impersonationConfig);
        ShellHelper execLSFcmd = new ShellHelper(changeUser);

        try{
            String masterHost = LSFService.getInstance()
                    .getMasterName();
            // A failure reading LSF_LIM_PORT is not caught here; it reaches the outer catch,
            // leaving the instance in shared mode with null master fields.
            String lsfLimPort = this.getKeyValueFromConf(locale, "LSF_LIM_PORT");
            String egoLimPort = null;

            String isEgoEnable = "N";

            // A missing LSF_ENABLE_EGO key counts as "N" rather than ending detection.
            try{
                isEgoEnable = this.getKeyValueFromConf(locale, "LSF_ENABLE_EGO");
            }catch(FileException e){
                if (logger.isDebugEnabled())
                    logger.warn(e.getMessage());
                isEgoEnable = "N";
            }
             if (logger.isDebugEnabled())
            logger.debug("NonShareHelper(...) LSF_ENABLE_EGO is "+ isEgoEnable);

            // With EGO enabled, EGO_LIM_PORT from ego.conf replaces the LSF port; if it cannot be
            // read, the LSF port is kept.
            if ("Y".equalsIgnoreCase(isEgoEnable)) {
                try{
                    egoLimPort = this.getKeyValueFromEGOConf(locale, "EGO_LIM_PORT");
                }catch(Exception e){
                    if (logger.isDebugEnabled())
                        logger.warn(e.getMessage());
                    egoLimPort = null;
                }
                if (logger.isDebugEnabled()){
                    logger.debug("NonShareHelper(...) lsfLimPort is " + lsfLimPort);
                    logger.debug("NonShareHelper(...) egoLimPort is " + egoLimPort);
                }
                if(null != egoLimPort){
                    lsfLimPort = egoLimPort;
                }
            }

            // E.g. libPath "/opt/gui/lib/linux-x86_64/", master "hostA" and port "7869" give
            // "/opt/gui/lib/linux-x86_64/getConfigFromHost -m hostA -p 7869".
            String cmd = libPath+ "getConfigFromHost -m " + masterHost + " -p " + lsfLimPort;
            if (logger.isDebugEnabled())
            logger.debug("NonShareHelper(...) cmd is " + cmd);
            int exitValue = execLSFcmd.executeLSFCommandAsUser(cmd, userName);
            if (logger.isDebugEnabled())
            logger.debug("NonShareHelper(...) exitValue is " + exitValue);
            String out = execLSFcmd.getStdout().trim();
            String err = execLSFcmd.getStderr();
            // A nonzero exit throws into the outer catch, so the master fields stay null and
            // isShared stays true.
            if (exitValue != 0 ) {
                logger.warn("NonShareHelper(...) run command \""+cmd+"\" fail: "+err);
                //getConfigFromHost call failed
                throw new Exception(PWSUtil.getMessage("exception.nonshare.initialize", locale));
            }
            // Output lines are split on the platform line separator and read as KEY=value; other
            // keys are ignored, and a repeated key overwrites the earlier value.
            String[] so = out.split(System.getProperty("line.separator"));
            for (String s : so) {
                if (logger.isDebugEnabled())
                logger.debug("NonShareHelper(...) the parameters got is: "+ s);
                String[]sp = s.split("=");
                if(sp[0].equals("LSF_CONFDIR")){
                    masterLsfEnv = sp[1];
                }else if(sp[0].equals("LSB_SHAREDIR")){
                    masterShareDir = sp[1];
                }else if(sp[0].equals("EGO_SEC_CONF")){
                    String[] temp = sp[1].split(",");
                    masterEgoEnv = temp[0];
                }
            }
            String clusterName = LSFService.getInstance().getClusterName();

            // E.g. share dir "/shared/work" and cluster "c1" give
            // "/shared/work/c1/logdir/lsb.events"; if that file is not visible locally, the
            // configuration is treated as non-shared.
            File lsbEvents = new File(masterShareDir +File.separator+clusterName +File.separator+"logdir" +File.separator+ "lsb.events");
            if (!lsbEvents.exists()) {
                isShared = false;
            }
            if (logger.isDebugEnabled())
            logger.debug("NonShareHelper(...) the mode is: " + (isShared?"Shared":"Non-shared"));
        }
        catch(Exception e){
            // Every detection failure is logged and swallowed, so the constructor still returns
            // and getInstance caches this instance without retrying.
            logger.warn(e.getMessage());
            if (logger.isDebugEnabled())
                logger.debug("Could not determine if LSF configuration is shared or not shared. Assuming shared configuration.");
        }
    }

    /**
     * Reads EGO_CONFDIR/ego.conf; a missing key or any read error becomes a FileException with the
     * ego.conf parse message. The reader is closed in finally, and close errors are ignored.
     */
    private String getKeyValueFromEGOConf(Locale locale, String key) throws FileException{
        String localEgoConf = System.getenv("EGO_CONFDIR") + File.separator + "ego.conf";
        FileReader reader = null;
        String value = null;
        try
        {
            reader = new FileReader(localEgoConf);
            BufferedReader buffer = new BufferedReader(reader);
            value = findKeyValue(buffer, key, locale);
        }
        catch(Exception e)
        {
            throw new FileException(PWSUtil.getMessage("exception.nonshare.parse.egoconf", locale, key));
        }
        finally
        {
            if (reader != null)
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
        }
        return value;
    }

    /**
     * Synchronized so that only one instance is built. The first caller's userName and the default
     * locale fix the configuration, and later calls ignore userName.
     */
    public static synchronized NonShareHelper getInstance(String userName) throws Exception, FileException {
        if (helper == null) {
            helper = new NonShareHelper(userName,Locale.getDefault());
        }
        return helper;
    }

    /**
     * Not synchronized. If called first, it logs a warning and caches an empty instance, which
     * getInstance(userName) then also returns because helper is no longer null.
     */
    public static NonShareHelper getInstance() throws Exception, FileException {
        if (helper == null) {
            logger.warn(PWSUtil.getMessage("error.nonshare.initialize.time",Locale.getDefault()));
            helper = new NonShareHelper();
        }
        return helper;
    }

    /**
     * Same lookup as the ego.conf variant, but on LSF_ENVDIR/lsf.conf with the general parse
     * message.
     */
    public String getKeyValueFromConf(Locale locale, String key) throws FileException {
        String localLsfConf = System.getenv("LSF_ENVDIR") + File.separator + "lsf.conf";
        FileReader reader = null;
        String value = null;
        try
        {
            reader = new FileReader(localLsfConf);
            BufferedReader buffer = new BufferedReader(reader);
            value = findKeyValue(buffer, key, locale);
        }
        catch(Exception e)
        {
            throw new FileException(PWSUtil.getMessage("exception.nonshare.parse", locale, key));
        }
        finally
        {
            if (reader != null)
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
        }
        return value;
    }

    /**
     * Returns the trimmed value of the first line whose text before its only '=' equals key
     * exactly. "LSF_LIM_PORT=7869" gives "7869", but "LSF_LIM_PORT_X=1" and "LSF_LIM_PORT = 7869"
     * are skipped because their first part differs from key. Reaching end of file without a match
     * throws.
     */
    private String findKeyValue(BufferedReader buffer, String key,
            Locale locale) throws IOException, FileException {
        String value = null;
        String line = null;
        while (true) {
            line = buffer.readLine();
            if (line == null){
                if (value == null) {
                    throw new FileException(PWSUtil.getMessage("exception.nonshare.parse", locale, key));
                }else{
                    break;
                }
            }
            line = line.replaceAll(System.getProperty("line.separator"), "");
            line = line.trim();
            // The startsWith test is only a prefilter; a line with no '=' or with more than one
            // '=' is never matched.
            if (line.startsWith(key)&&line.split("=").length==2){
                if (key.equals(line.split("=")[0])){
                    value = line.split("=")[1].trim();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Reads local lsf.conf directly and returns the first space-separated host with double quotes
     * removed. E.g. LSF_MASTER_LIST="hostA hostB" splits to "\"hostA" and becomes "hostA". Any
     * error becomes a FileException with the master parse message.
     */
    public String getMasterHost(Locale locale) throws FileException,Exception {
        /*
         * The purpose of this method is to determine the master host.
         * In LSF Non-shared mode or When lim is down there is no command that can
         * be run to get the master host.
         */
        if (logger.isDebugEnabled()) {
            logger.debug("getMasterHost for lim is down or LSF Non-share mode.");
        }
        String masterHostList = null;
        String masterHost = null;
        if (logger.isDebugEnabled())
            logger.debug("call NonShareHelper.getInstance().getMasterLsfEnv()");
        String LsfConf = System.getenv("LSF_ENVDIR") + File.separator + "lsf.conf";
        if (logger.isDebugEnabled())
            logger.debug("LsfConf = " + LsfConf);
        FileReader reader = null;
        try {
            reader = new FileReader(LsfConf);
            BufferedReader buffer = new BufferedReader(reader);
            masterHostList = findMasterList(buffer, locale);
            masterHost = masterHostList.split(" ")[0].trim();
            masterHost = masterHost.replaceAll("\"", "");
            if (logger.isDebugEnabled())
                logger.debug("masterHost = " + masterHost);
        } catch (Exception e) {
            throw new FileException(PWSUtil.getMessage("exception.nonshare.parse.master", locale));
        }
        finally {
            if (reader != null)
                try{
                    reader.close();
            }
            catch (IOException e){
            }
        }
        return masterHost;
    }

    /**
     * LSF_MASTER_LIST wins and ends the scan at once. LSF_SERVER_HOSTS is only a fallback, so
     * scanning continues and its last occurrence is kept. If neither is found, it throws.
     */
    private String findMasterList(BufferedReader buffer,
            Locale locale) throws IOException, FileException{
        String masterList = null;
        String line = null;
        while (true) {
            line = buffer.readLine();
            if (line == null){
                if (masterList == null) {
                    throw new FileException(PWSUtil.getMessage("exception.nonshare.parse.master",  locale));
                }else{
                    break;
                }
            }
            line = line.replaceAll(System.getProperty("line.separator"), "");
            line = line.trim();
            if (line.startsWith("LSF_MASTER_LIST")&&line.split("=").length==2){
                masterList = line.split("=")[1].trim();
                break;
            }
            if (line.startsWith("LSF_SERVER_HOSTS")&&line.split("=").length==2){
                masterList = line.split("=")[1].trim();
            }
        }
        return masterList;
    }

    /**
     * Falls back to the local LSF_ENVDIR when the master LSF_CONFDIR was not obtained, e.g. after
     * failed detection or for the empty instance.
     */
    public String getMasterLsfConf(){
        if (null == masterLsfEnv){
            return System.getenv("LSF_ENVDIR");
        }else{
            return masterLsfEnv;
        }
    }

    /**
     * Runs cat on the remote host as userName and returns stdout untrimmed; a nonzero exit becomes
     * a FileException naming the path and host.
     */
    public static String getRemoteFileContent(String userName, String hostName, String path, Locale locale) throws FileException, Exception{
        String out = null;
        Properties props = GuiHelper.getInstance().getProps();
        String impersonationConfig = "Y";
        if ( null != props) {
            impersonationConfig = props.getProperty("PWS_USER_IMPERSONATION",
                    "Y");
        }
        Boolean changeUser = PWSUtil.toBooleanFromImpersonationConfig(impersonationConfig);
        ShellHelper execLSFcmd = new ShellHelper(changeUser);
        String command = makeRemoteCommand(hostName, "cat '" + path + "'");
        int exitValue = execLSFcmd.executeLSFCommandAsUser(command, userName);
        if (exitValue == 0){
            out = execLSFcmd.getStdout();
            return out;
        }else{
            throw new FileException(PWSUtil.getMessage("exception.nonshare.file.get.content", locale, path, hostName));
        }
    }

    /**
     * Uses the exit code of a remote ls. Any nonzero exit, whether from a missing file or a failed
     * lsrun, gives false rather than an exception.
     */
    public static boolean isRemoteFileExist(String userName, String hostName, String path) throws FileException, Exception{
        boolean execResult = false;
        Properties props = GuiHelper.getInstance().getProps();
        String impersonationConfig = "Y";
        if ( null != props) {
            impersonationConfig = props.getProperty("PWS_USER_IMPERSONATION",
                    "Y");
        }
        Boolean changeUser = PWSUtil.toBooleanFromImpersonationConfig(impersonationConfig);
        ShellHelper execLSFcmd = new ShellHelper(changeUser);
        String command = makeRemoteCommand(hostName, "ls '" + path + "'");
        int exitValue = execLSFcmd.executeLSFCommandAsUser(command, userName);
        if (exitValue == 0){
            execResult = true;
            return execResult;
        }else{
            return execResult;
        }
    }

    public static String makeRemoteCommand(String host, String cmd) throws FileException, Exception{
        String commandUtil = null;
        if (System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
            commandUtil = " cmd /c ";
        }else{
            commandUtil = " /bin/sh -c ";
        }
        // The shell is chosen from the local os.name. E.g. host "hostB", master conf "/etc/lsf"
        // and cmd "ls '/tmp/x'" on Unix give lsrun -m hostB  /bin/sh -c ". /etc/lsf/profile.lsf ;
        // ls '/tmp/x'". The directory comes from the singleton, so it should already have been
        // built by getInstance(userName).
        String remoteCommand = "lsrun -m " + host
                             + commandUtil + "\". "+NonShareHelper.getInstance().getMasterLsfEnv() + File.separator+"profile.lsf ; " + cmd+"\"";
        if (logger.isDebugEnabled())
            logger.debug("Remote command is: ["+remoteCommand+"]");
        return remoteCommand;
    }
}
