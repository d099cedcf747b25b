// Stand-in for Umeng's social service: the handle a screen keeps for sign-in and sharing; no social client is on this host.
package com.umeng.socialize.controller;

public interface UMSocialService {
}
