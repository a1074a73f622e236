// Stand-in for the application server's security definitions.
package com.obviro.core.security;

import com.sun.security.auth.UserPrincipal;

import java.security.Principal;

public interface IOWSecurityDef {

    Principal OWARE_SYSTEM_USER_PRINCIPAL = new UserPrincipal("system");
}
