/*
 * Holds the client's settings, each preset with a default: a configuration directory and file
 * path, the service address list and name, five verification switches, and the load-balancer ping
 * class, ping interval and rule class. getProperties turns the service, switch and load-balancer
 * values into a fresh SafeProperties set under dotted keys. The two path fields are not written
 * into that set.
 */
package com.meltevo.svs.client.conf;

import com.meltevo.util.SafeProperties;

/**
 * Svs2ClientConfig
 *
 * @ClassName: Svs2ClientConfig
 */
public class Svs2ClientConfig {


    /**
     * 底层配置文件目录路径
     */
    private String sysPath = "/home/svsuser/svsclient";
    /**
     * 底层配置文件路径
     */
    private String sysConfigFile = "conf/svsclient.properties";
    /**
     * 服务地址列表
     */
    private String svsServiceAddrs="";

    /**
     * 服务名称
     */
    private String svsServiceName="default";

    /**
     * 是否验证允许列表
     */
    private boolean svsServiceAllowListFlag=true;
    /**
     * 是否验证证书链
     */
    private boolean svsServiceChainFlag=true;
    /**
     * 是否验证证书
     */
    private boolean svsServiceVerifyCertFlag=true;
    /**
     * 是否验证有效期
     */
    private boolean svsServiceValidFlag=true;
    /**
     * 是否验证CRL
     */
    private boolean svsServiceCrlFlag=true;
    /**
     * Ping实现类
     */
    private String NFLoadBalancerPingClassName="com.meltevo.svs.client.util.loadbalancer.KoalPingUrl";

    /**
     * Ping服务器时间间隔
     */
    private int NFLoadBalancerPingInterval=60;

    /**
     * 负载均衡策略实现
     */
    private String NFLoadBalancerRuleClassName ="com.meltevo.svs.client.util.loadbalancer.KoalRoundRobinRule";


    /**
     * Builds a new SafeProperties on each call from the current field values, so later field
     * changes show up only in sets built afterwards.
     */
    public SafeProperties getProperties(){
        SafeProperties pro = new SafeProperties();
        // Each of these calls passes a key, its value and a descriptive text. The address example
        // shows the comma-separated host:port form expected in svs.service.addrs.
        pro.setProperty("svs.service.addrs", svsServiceAddrs,"Example:127.1.1.1:5000,svs.example:5000");
        pro.setProperty("svs.service.name", svsServiceName,"");
        // Boolean switches are stored as the strings "true" or "false" through Boolean.toString.
        pro.setProperty("svs.service.verify.cert.flag", Boolean.toString(svsServiceAllowListFlag),"Whether to verify the certificate");
        pro.setProperty("svs.service.allow.list.flag", Boolean.toString(svsServiceChainFlag),"Whether to verify the allow list");
        pro.setProperty("svs.service.chain.flag", Boolean.toString(svsServiceVerifyCertFlag),"Whether to verify the chain");
        pro.setProperty("svs.service.valid.flag", Boolean.toString(svsServiceValidFlag),"Whether to verify valid");
        pro.setProperty("svs.service.crl.flag", Boolean.toString(svsServiceCrlFlag),"Whether to verify crl");
        // The ribbon keys use the "meltevo-client" client-name prefix. This is the same prefix
        // BssTemplate uses when it writes listOfServers.
        pro.setProperty("meltevo-client.ribbon.NFLoadBalancerPingClassName", this.NFLoadBalancerPingClassName);
        // The interval is stored as text through string concatenation, so the default 60 becomes
        // "60".
        pro.setProperty("meltevo-client.ribbon.NFLoadBalancerPingInterval", this.NFLoadBalancerPingInterval+"");
        pro.setProperty("meltevo-client.ribbon.NFLoadBalancerRuleClassName", this.NFLoadBalancerRuleClassName);

        return pro;
    }

}
