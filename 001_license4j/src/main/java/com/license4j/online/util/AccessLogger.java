/*
 * Writes one-line entries to the "accesslog" log4j logger. logAccess records an HTTP request with
 * its response status, a message and any related record IDs. logBlockListEvent records a
 * block-list event for an IP with a reason.
 */
package com.license4j.online.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AccessLogger {

    private static final Logger logger = Logger.getLogger("accesslog");

    /**
     * Each ID must be non-null, because it is unboxed for the comparisons; pass 0 to leave an ID
     * out. A null request logs nothing.
     */
    public static void logAccess(HttpServletRequest request, HttpServletResponse response, String msg, Long productId, Long licenseId, Long activationId, Long modificationKeyId) {
        if (request != null) {
            String userAgent = request.getHeader("user-agent");
            String remoteIpAddress = request.getRemoteAddr();
            String method = request.getMethod();
            String resource = request.getRequestURI();
            int status = response.getStatus();
            // A status of 0 is logged as 200.
            if (status == 0) {
                status = 200;
            }
            StringBuilder message = new StringBuilder();
            message.append(remoteIpAddress).append(" \"").append(method).append(" ").append(resource).append("\" ").append(status).append(" \"").append(msg).append("\"");
            if (productId > 0 || licenseId > 0 || activationId > 0 || modificationKeyId > 0) {
                message.append(" (");
                if (productId > 0) {
                    message.append("ProductID:").append(productId);
                }
                if (licenseId > 0) {
                    message.append(" LicenseID:").append(licenseId);
                }
                if (activationId > 0) {
                    message.append(" ActivationID:").append(activationId);
                }
                if (modificationKeyId > 0) {
                    message.append(" ModificationKeyID:").append(modificationKeyId);
                }
                message.append(")");
            }
            logger.info(message.toString());
        }
    }

    public static void logBlockListEvent(String ip, String requestType, String reason) {
        StringBuilder message = new StringBuilder();
        // Format: <ip> "<requestType>"  "<reason>", with two spaces before the reason because of the
        // separate appends.
        message.append(ip).append(" \"").append(requestType).append("\" ").append(" \"").append(reason).append("\"");
        logger.info(message.toString());
    }

}
