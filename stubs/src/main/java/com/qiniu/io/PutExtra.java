// Stand-in for Qiniu's PutExtra: upload options; the app sets none.
package com.qiniu.io;

public class PutExtra {
}
