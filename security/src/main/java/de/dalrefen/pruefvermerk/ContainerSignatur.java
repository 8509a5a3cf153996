/*
 * Collects the signers of a container and renders a JAXB element holding a verification result and
 * a fixed label text. The fields are transient, so only the annotated getters produce the
 * Pruefergebnis and Text elements, while isQualifiziert judges the collected signers.
 */
package de.dalrefen.pruefvermerk;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"pruefergebnis", "text"})
public class ContainerSignatur {

    @XmlTransient
    private String pruefergebnis;
    @XmlTransient
    private List<Signatur> signaturList = new ArrayList<>();

    public void addSigner(Signatur signer) {
        signaturList.add(signer);
    }

    public boolean hasSigner() {
        return !signaturList.isEmpty();
    }

    @XmlElement(name = "Pruefergebnis")
    public String getPruefergebnis() {
        // A null result is marshalled as an empty element rather than left out.
        return pruefergebnis == null ? "" : pruefergebnis;
    }

    public void setPruefergebnis(String pruefergebnis) {
        this.pruefergebnis = pruefergebnis;
    }

    @XmlElement(name = "Text")
    public String getText() {
        // The label comes from PruefvermerkReport.getString with a fixed key, so it is the same
        // for every instance.
        return PruefvermerkReport.getString("ContainerSignatur");
    }

    public boolean isQualifiziert() {
        // At least one signer is required, so an empty list yields false; a single unqualified
        // signer is also enough to yield false.
        if (signaturList.isEmpty()) {
            return false;
        }
        for (Signatur signer : signaturList) {
            if (!signer.isQualifiziert()) {
                return false;
            }
        }

        return true;
    }

}
