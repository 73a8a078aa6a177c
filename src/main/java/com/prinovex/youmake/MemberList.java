/*
 * Plain holder for one package-visible profile string, with no methods.
 */
package com.prinovex.youmake;

public class MemberList {

    String profile;
}
