package com.veldazo.domain;

/**
 * One entry of the account tab's grid. SelfCenterFragment only declares a list of it.
 */
public class SelfCenterGridViewInfo {
}
