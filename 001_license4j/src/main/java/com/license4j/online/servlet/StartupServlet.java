/*
 * Builds the application's shared Settings object when the web context starts and tears it down
 * when the context stops. The object is stored under the "settings" context attribute, where
 * request handlers such as ManualDeactivationServlet read it and answer 404 if it is absent.
 * Shutdown runs in three steps: it calls deactivate2 on the settings and removes them, deregisters
 * JDBC drivers, and then stops leftover worker threads.
 */
package com.license4j.online.servlet;

import com.license4j.online.util.Settings;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.annotation.WebServlet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class is the program start point. This class do some initialization tasks.
 */
@WebListener
@WebServlet(loadOnStartup = 1)
public class StartupServlet implements ServletContextListener {

    private static final Logger logger = Logger.getLogger("serverlog");

    public void contextInitialized(ServletContextEvent servletContextEvent) {

        // A relative resource name is resolved against this class's package, not the classpath
        // root.
        PropertyConfigurator.configure(StartupServlet.class.getResourceAsStream("../logging/log4j.properties"));
        Settings settings = new Settings(servletContextEvent);
        servletContextEvent.getServletContext().setAttribute("settings", settings);
    }

    public void contextDestroyed(ServletContextEvent servletContextEvent) {

        if (servletContextEvent.getServletContext().getAttribute("settings") != null) {
            Settings settings = ((Settings) servletContextEvent.getServletContext().getAttribute("settings"));
            // deactivate2 is called while the attribute is still set; only then is the attribute
            // removed.
            settings.deactivate2();
            servletContextEvent.getServletContext().removeAttribute("settings");

        }

        // Every driver registered with DriverManager is deregistered; a failure on one driver is
        // logged and the loop continues with the next.
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver d = drivers.nextElement();
            try {
                DriverManager.deregisterDriver(d);

            } catch (SQLException e) {

                logger.error("STARTUP-ERR101", e);
            }

        }

        // Takes a snapshot of all live threads. Any thread whose name contains one of the listed
        // fragments is stopped with Thread.stop while holding that thread's monitor.
        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);
        for (Thread t : threadArray) {
            if (t.getName().contains("Abandoned connection cleanup thread") ||
                    t.getName().contains("JdbcPooledConnectionSource connection tester") ||
                    t.getName().contains("com.j256.ormlite") || 
                    t.getName().contains("com.microsoft.sqlserver") || 
                    t.getName().contains("blc-123-thread") || 
                    t.getName().contains("settings2-tlc")) {

                synchronized (t) {
                    t.stop();
                }
            }
        }

    }
}
