/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509;

import java.util.ArrayList;
import java.util.List;

public class AdmissionSyntax {
    private final List<Admissions> admissions = new ArrayList<>();

    public AdmissionSyntax(org.bouncycastle.asn1.isismtt.x509.AdmissionSyntax syntax) {
        for (org.bouncycastle.asn1.isismtt.x509.Admissions a : syntax.getContentsOfAdmissions()) {
            admissions.add(new Admissions(a));
        }
    }

    public List<Admissions> getAdmissions() {
        return admissions;
    }
}
