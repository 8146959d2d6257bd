package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.JoinRequest;

import java.util.List;

/**
 * Requests are looked up by request id when reviewed, and by applicant UUID for the open one.
 */
public interface JoinRequestUseCase {
    /** Files or updates the applicant's request to work as Zilier in {@code profession}. */
    JoinRequest submit(String applicantUuid, String profession, String reason);
    List<JoinRequest> pending();
    JoinRequest find(String requestId);
    /** The applicant's open request. */
    JoinRequest findOpen(String applicantUuid);
    /** {@code expectedVersion} is the request version the reviewer saw. */
    JoinRequest approve(String reviewerUuid, String requestId, long expectedVersion);
    JoinRequest reject(String reviewerUuid, String requestId, long expectedVersion, String reason);
    /** Deliver the outcome to the applicant. */
    void deliverOutcome(PlayerGateway recipient);
}
