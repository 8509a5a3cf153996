/* Stand-in for the certificate library; not the library itself. */
package de.dalrefen.ci.asn1.x509;

import java.util.ArrayList;
import java.util.List;

public class Admissions {
    private final List<ProfessionInfo> professionInfos = new ArrayList<>();

    Admissions(org.bouncycastle.asn1.isismtt.x509.Admissions admissions) {
        for (org.bouncycastle.asn1.isismtt.x509.ProfessionInfo p : admissions.getProfessionInfos()) {
            professionInfos.add(new ProfessionInfo(p));
        }
    }

    public List<ProfessionInfo> getProfessionInfos() {
        return professionInfos;
    }
}
