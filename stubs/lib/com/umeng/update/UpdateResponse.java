package com.umeng.update;

/**
 * Stand-in for Umeng's update answer; the stand-in agent never offers an update, so it has no fields.
 */
public class UpdateResponse {
}
