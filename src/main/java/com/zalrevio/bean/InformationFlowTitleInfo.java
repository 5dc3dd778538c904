package com.zalrevio.bean;

/**
 * Description: 资讯栏标题栏信息
 */
public class InformationFlowTitleInfo {
}
