// Stand-in for Tencent MTA's MtaSDkException (com.tencent.stat), thrown by StatService.startStatService.
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
