/*
 * Returns java.util.logging loggers set up from system properties that start with the logger name:
 * a remote "host:port" socket target, a level, a log file with an append flag, parent-handler use,
 * and a console fallback. The logger is fetched on every call, but handlers and level are set only
 * the first time a name is seen. A shared set, read and written under the class lock, records
 * those names so repeated calls do not add duplicate handlers.
 */
package com.mathworks.toolbox.javabuilder.logging;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.SocketHandler;

public class MWLogger
{
    /**
     * Names already configured; only read and changed inside the synchronized getLogger.
     */
    private static Set<String> sInitialized = new HashSet<String>();

    public static synchronized Logger getLogger(String name)
    {
        Logger lgr;

        lgr = Logger.getLogger(name);

        // add returns false for a name already present, so configuration is skipped on later calls
        // for that name.
        if (sInitialized.add(name))
        {
            SocketHandler sh;
            FileHandler fh;

            String remoteHost = System.getProperty(name + ".remoteLogging");
            if (remoteHost != null)
            {
                // The value must be exactly "host:port"; any other colon count skips remote
                // logging, as does a port that does not parse as an int.
                String[] hostPort = remoteHost.split(":");
                // For example "localhost:5000" yields host "localhost" and port 5000, while
                // "localhost" alone yields one part and is ignored.
                if (2 == hostPort.length)
                {
                    String host = hostPort[0];

                    try
                    {
                        int port = Integer.parseInt(hostPort[1]);
                        sh = new SocketHandler(host, port);
                        sh.setFormatter(new SimpleFormatter());
                        lgr.addHandler(sh);
                    }
                    catch (IOException | NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            String levelStr = System.getProperty(name + ".logLevel");
            if (levelStr != null)
            {
                try
                {
                    Level level = Level.parse(levelStr);
                    lgr.setLevel(level);
                }
                catch (IllegalArgumentException e)
                {
                    // An unparseable value such as "loud" turns the logger off instead of
                    // throwing.
                    lgr.setLevel(Level.OFF);
                }
            }
            else
            {
                lgr.setLevel(Level.OFF); // default level is "Off"
            }

            String logFile = System.getProperty(name + ".logFile");
            if (logFile != null)
            {
                // Boolean.getBoolean is true only when that property equals "true" ignoring case;
                // otherwise the file is overwritten.
                boolean append = Boolean.getBoolean(name + ".appendLogFile");
                try
                {
                    fh = new FileHandler(logFile, append);
                    lgr.addHandler(fh);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // use parent handlers only as configured by the logToParent property
            if (System.getProperty(name + ".logToParent") != null)
            {
                // Without the property, the logger keeps its default parent-handler setting.
                lgr.setUseParentHandlers(Boolean.getBoolean(name
                        + ".logToParent"));
            }

            // log to the console if a remote host and log file were not
            // specified, and logging is not turned off
            if (logFile == null && remoteHost == null
                    && lgr.getLevel() != Level.OFF)
            {
                // The handler passes every level, so the logger's level alone filters console
                // output; a malformed remoteLogging value is still non-null and so also prevents
                // this handler.
                Handler ch = new ConsoleHandler();
                ch.setLevel(Level.ALL);
                lgr.addHandler(ch);
            }
        }

        // Also returned when socket or file handler creation failed, since those errors are only
        // printed.
        return lgr;
    }
}
