// Stand-in for GeTui's GTCmdMessage (com.igexin.sdk.message): the result of a command sent to the push
// service, delivered to the app's GTIntentService.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
