// Stand-in for the Umeng update answer; the stand-in agent never has a new version to describe.
package com.umeng.update;

public class UpdateResponse {
}
