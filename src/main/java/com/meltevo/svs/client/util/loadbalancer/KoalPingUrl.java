package com.meltevo.svs.client.util.loadbalancer;

import com.netflix.loadbalancer.PingUrl;

/**
 * 负载均衡的服务器检测: 向服务器根路径发送 HTTP GET, 应答200时服务器可用
 * (svsclient.properties 中 NFLoadBalancerPingClassName 指定, Ribbon 创建客户端时构造)
 */
public class KoalPingUrl extends PingUrl {
}
