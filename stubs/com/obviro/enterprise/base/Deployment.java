// Stand-in for the application server's deployment targets.
package com.obviro.enterprise.base;

public enum Deployment {
    AppServer, MedServer
}
