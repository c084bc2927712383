/*
 * Finds the client configuration file under a base directory, taken from the SVS_CLIENT
 * environment variable or a per-OS default, writes it with default entries when it is missing, and
 * reads and updates keys in it. The path is worked out once into sysConfigFile by
 * createSysProperties, which getSysProperties and updateSysConfig call first. getProperties caches
 * one Properties object for the last file read, so the system-config methods return that shared
 * object, and reading another file through getProperties replaces it. updateProperties rewrites a
 * file through SafeProperties, and updateSysConfig copies a successful write into the cached
 * object.
 */
package com.meltevo.util;

import com.meltevo.kgsp.util.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class SysUtil {

    /**
     * svs服务配置文件相对路径
     */
    private static final String SYS_CONF_PATH = "conf/svsclient.properties";

    /**
     * svs服务配置文件路径
     */
    private static String sysConfigFile = null;

    /**
     * 通用属性加载句柄
     */
    private static Properties prop = null;

    /**
     * prop 所读取的配置文件路径
     */
    private static String propFile = null;

    /**
     * 获取系统配置属性
     */
    public static Properties getSysProperties() {
        // Path resolution and file creation run only until sysConfigFile is set.
        if (null == sysConfigFile) {
            createSysProperties();
        }
        return getProperties(sysConfigFile);
    }

    private static void createSysProperties() {
        // Checked again because updateSysConfig calls this method too.
        if (null == sysConfigFile) {
            String path = getSysPath();
            // A separator is added only when the base path does not already end in '/' or '\',
            // e.g. "/etc/meltevo/svsclient" becomes
            // "/etc/meltevo/svsclient/conf/svsclient.properties".
            if (path.lastIndexOf("/") != path.length() - 1
                    && path.lastIndexOf("\\") != path.length() - 1) {
                path = path + "/" + SYS_CONF_PATH;
            } else {
                path = path + SYS_CONF_PATH;
            }
            // Set before the file check, so a failed create is not retried; later reads then get
            // an empty Properties from getProperties.
            sysConfigFile = path;
            // 判断文件是否存在，不存在则自动创建
            if (!new File(sysConfigFile).exists()) {
                createConfig(sysConfigFile);
            }
        }
    }

    public static String getSysPath() {
        // When SVS_CLIENT is set, its value is used as is, whatever the OS.
        String path = System.getenv("SVS_CLIENT");
        if (null != path) {
            return path;
        }
        if (isWindows()) {
            return "C:/meltevo/svsclient";
        } else {
            return "/etc/meltevo/svsclient";
        }
    }

    /**
     * Reads through the cached object; gives null for a key not in the file.
     */
    public static String getSysConfig(String key) {
        Properties prop = getSysProperties();
        return prop.getProperty(key);
    }

    public static int updateSysConfig(String key, String value) {
        if (null == sysConfigFile) {
            createSysProperties();
        }
        // The cached Properties take the written value too, so getSysConfig returns it at once.
        int ret = updateProperties(sysConfigFile, key, value);
        if (0 == ret) {
            getSysProperties().setProperty(key, value);
        }
        return ret;
    }

    public static String getProperties(String filePath, String key) {
        Properties prop = getProperties(filePath);
        return prop.getProperty(key);
    }

    public static int updateProperties(String filePath, String key,
                                       String value) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // The file must already exist; a missing one makes this throw and the method return
            // -1.
            input = new FileInputStream(filePath);
            SafeProperties safeProp = new SafeProperties();
            safeProp.load(input);
            safeProp.setProperty(key, value);
            // Opened only after load has read the file, because opening it for writing empties it
            // first.
            output = new FileOutputStream(filePath);
            safeProp.store(output);
            // The finally block still runs; if closing a stream fails there, its return of -1
            // replaces this 0.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            LogUtil.error("Failed to update configuration." + sw.toString());
            return -1;
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
                if (null != output) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 更新配置文件属性值
     *
     * @param filePath 配置文件路径
     * @param key      key
     * @param value    value
     */
    public static int updateProperties1(String filePath, String key,
                                        String value) {
        // Changes the cached object itself, so the new value is visible to getProperties callers
        // even when the write below fails.
        Properties prop = getProperties(filePath);
        prop.setProperty(key, value);

        FileOutputStream oFile = null;
        try {
            oFile = new FileOutputStream(filePath);
            prop.store(oFile, "");
        } catch (IOException e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            LogUtil.error("Failed to update configuration." + sw.toString());
            return -1;
        } finally {
            try {
                if (oFile != null) {
                    oFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static Properties getProperties(String filePath) {
        // Only the last file read is cached; a file that could not be read is read again next time.
        if (!filePath.equals(propFile)) {
            // A new object replaces the cache, so Properties returned earlier keep their old
            // content.
            prop = new Properties();
            // Reset before reading so that a failed load leaves this method returning an empty
            // Properties.
            propFile = null;
            try (InputStream inputStream = new BufferedInputStream(
                        new FileInputStream(new File(filePath)))) {
                prop.load(inputStream);
                propFile = filePath;
            } catch (Exception e) {
                // Errors are only logged; the caller gets the empty object.
                LogUtil.error("read config file error: " + filePath);
            }
        }
        return prop;
    }


    /**
     * 判断是否为windows系统
     */
    private static boolean isWindows() {
        String osName = System.getProperty("os.name");
        // Matches any os.name containing "win" in any case, e.g. "Windows Server" gives true.
        if (osName != null && osName.toLowerCase().indexOf("win") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 配置文件创建
     */
    private static void createConfig(String fileName) {
        try {
            SafeProperties pro = new SafeProperties();
            // Defaults for a newly created file; the server address list starts empty.
            pro.setProperty("svs.service.addrs", "",
                    "Example:127.1.1.1:5000,svs.example:5000");
            pro.setProperty("svs.service.name", "default", "");
            pro.setProperty("svs.service.verify.cert.flag", "true",
                    "Whether to verify the certificate");
            pro.setProperty("svs.service.allow.list.flag", "true",
                    "Whether to verify the allow list");
            pro.setProperty("svs.service.chain.flag", "true",
                    "Whether to verify the chain");
            pro.setProperty("svs.service.valid.flag", "true",
                    "Whether to verify valid");
            pro.setProperty("svs.service.crl.flag", "true",
                    "Whether to verify crl");
            // Ping and rule keys use the "meltevo-client" prefix so they apply to the client
            // RibbonTemplate looks up under that name.
            pro.setProperty("meltevo-client.ribbon.NFLoadBalancerPingClassName",
                    "com.meltevo.svs.client.util.loadbalancer.KoalPingUrl");
            pro.setProperty("meltevo-client.ribbon.NFLoadBalancerPingInterval",
                    "60");
            pro.setProperty("meltevo-client.ribbon.NFLoadBalancerRuleClassName",
                    "com.meltevo.svs.client.util.loadbalancer.KoalRoundRobinRule");
            pro.store(FileUtil.openOutputStream(new File(fileName)));
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // A failed write is only logged; later reads of this path then return an empty
            // Properties.
            LogUtil.error("Failed to update configuration." + sw.toString());
        }
    }
}
