/*
 * Stand-in for the payment SDK's PayInfo (a billing service that is not rebuilt here): an empty
 * type; nothing is paid through it.
 */
package com.wangyin.payments;

public class PayInfo {
}
