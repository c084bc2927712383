package com.meltevo.svs.client.util.loadbalancer;

import com.netflix.loadbalancer.RoundRobinRule;

/**
 * 负载均衡策略: 依次轮询可用的服务器
 * (svsclient.properties 中 NFLoadBalancerRuleClassName 指定, Ribbon 创建客户端时构造)
 */
public class KoalRoundRobinRule extends RoundRobinRule {
}
