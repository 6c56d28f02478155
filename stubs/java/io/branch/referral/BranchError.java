// Stand-in for the Branch SDK (io.branch.referral.BranchError): a failed Branch request. Links are
// built locally here, so none is ever reported.
package io.branch.referral;

public class BranchError {
}
