/*
 * Serializes Android cell identity and signal-strength data into a VigoBinaryBuffer as fixed-width
 * binary fields. Signal values that have no public getters are read by reflection from private
 * fields of the telephony signal-strength objects, with field names chosen by SDK level; a failed
 * read leaves a default value in place. Before each write, a value is checked against the field
 * width, and anything out of range becomes a fixed marker such as -1 or Short.MAX_VALUE. The
 * write*SignalStrength methods emit an optional type byte, an age and the signal fields; the
 * write*CellInfo methods emit a type byte, identity fields, a size and the same kind of signal
 * block; writeRegisteredCell writes a record from a VigoRegisteredCellHolder and then calls
 * endRecord.
 */
package com.velvinex.metrics;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

import java.lang.reflect.Field;

/**
 * Targets API 18; methods add their own SDK_INT checks where getters need later levels (getArfcn
 * and similar from N, getBandwidth from P) and where private field names change at Q.
 */
@TargetApi(18)
public class VigoCellInfoExtractor {
    /**
     * Writes the GSM signal block: optional header byte 4, a 4-byte age, then rssi and bit error
     * rate as 2-byte values, for 8 bytes without the header or 9 with it; any value that could not
     * be read stays -1.
     */
    void writeGsmSignalStrength(CellSignalStrengthGsm cellSignalStrength, VigoBinaryBuffer payload, boolean addHeaders) {
        boolean wasAccessible;
        int rssi=-1;
        int bitErrorRate=-1;

        try {
            // The signal field is mSignalStrength before Q and mRssi from Q on; if the name is
            // absent, getDeclaredField throws, the catch below swallows it, and both values stay
            // -1.
            String mRssiName="mSignalStrength";
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                mRssiName="mRssi";
            }
            Field fld = cellSignalStrength.getClass().getDeclaredField(mRssiName);
            // Each field's accessible flag is saved and put back after the read, so the Field ends
            // in the state it was found in.
            wasAccessible=fld.isAccessible();
            fld.setAccessible(true);
            rssi = fld.getInt(cellSignalStrength);
            fld.setAccessible(wasAccessible);

            // Read in the same try after rssi, so a failure on the first field also leaves
            // bitErrorRate at -1.
            fld = cellSignalStrength.getClass().getDeclaredField("mBitErrorRate");
            wasAccessible = fld.isAccessible();
            fld.setAccessible(true);
            bitErrorRate = fld.getInt(cellSignalStrength);
            fld.setAccessible(wasAccessible);
        } catch (Exception e) {
            // pass
        }

        try {

            if (addHeaders) {
                payload.write((byte) 0x04);     //w [1] cellType
            }

            // Age is elapsedRealtime minus config.state.startRealtime, narrowed to int; for
            // example, 5000 elapsed milliseconds are written as 5000. The narrowing wraps once the
            // difference passes 2^31 ms, about 24.8 days.
            int age=(int) (SystemClock.elapsedRealtime()-config.state.startRealtime);
            payload.write(age);     //i [4] age

            short report = -1;
            // Strict bounds: a value equal to Short.MAX_VALUE or Short.MIN_VALUE, or outside the
            // short range, is written as -1. For example, -75 is written as -75 and 99999 as -1.
            if (rssi < Short.MAX_VALUE && rssi > Short.MIN_VALUE) {
                report = (short) rssi;
            }

            payload.write(report);       //h [2] rssi


            report = -1;
            if (bitErrorRate < Short.MAX_VALUE && bitErrorRate > Short.MIN_VALUE) {
                report = (short) bitErrorRate;
            }
            payload.write(report);       //h [2] bitErrorRate

        } catch (Exception e) {
            // Any exception while writing calls rollback on the buffer; VigoBinaryBuffer decides
            // what that discards.
            payload.rollback();
        }
    }

    /**
     * Writes the LTE signal block: optional header byte 3, a 4-byte age, rssi, rsrp, rsrq and
     * rssnr as 2-byte values, cqi as 1 byte and timing advance as 4 bytes, for 17 bytes without
     * the header.
     */
    void writeLteSignalStrength(CellSignalStrengthLte cellSignalStrength, VigoBinaryBuffer payload, boolean addHeaders) {
        boolean wasAccessible;
        int rssi=-1;
        // Defaults are the markers written when a read fails: -1 for rssi, cqi and timing advance,
        // and Short.MAX_VALUE for rsrp, rsrq and rssnr.
        int rsrp=Short.MAX_VALUE, rsrq=Short.MAX_VALUE, rssnr=Short.MAX_VALUE, cqi=-1, timingAdvance=-1;

        try {
            Class t = cellSignalStrength.getClass();

            // All six fields are read in one try in this order, so an exception stops at that
            // field: earlier fields keep the values read and later ones keep their defaults. Here
            // rssi is always read from mSignalStrength, with no Q branch.
            Field fld = t.getDeclaredField("mSignalStrength");
            wasAccessible=fld.isAccessible();
            fld.setAccessible(true);
            rssi = fld.getInt(cellSignalStrength);
            fld.setAccessible(wasAccessible);

            fld = t.getDeclaredField("mRsrp");
            wasAccessible = fld.isAccessible();
            fld.setAccessible(true);
            rsrp = fld.getInt(cellSignalStrength);
            fld.setAccessible(wasAccessible);

            fld = t.getDeclaredField("mRsrq");
            wasAccessible = fld.isAccessible();
            fld.setAccessible(true);
            rsrq = fld.getInt(cellSignalStrength);
            fld.setAccessible(wasAccessible);

            fld = t.getDeclaredField("mRssnr");
            wasAccessible = fld.isAccessible();
            fld.setAccessible(true);
            rssnr = fld.getInt(cellSignalStrength);
            fld.setAccessible(wasAccessible);

            fld = t.getDeclaredField("mCqi");
            wasAccessible = fld.isAccessible();
            fld.setAccessible(true);
            cqi = fld.getInt(cellSignalStrength);
            fld.setAccessible(wasAccessible);

            fld = t.getDeclaredField("mTimingAdvance");
            wasAccessible = fld.isAccessible();
            fld.setAccessible(true);
            timingAdvance = fld.getInt(cellSignalStrength);
            fld.setAccessible(wasAccessible);

        } catch (Exception e) {
            // pass
        }

        try {

            if (addHeaders) {
                payload.write((byte) 0x03);     //w [1] cellType
            }

            int age=(int) (SystemClock.elapsedRealtime()-config.state.startRealtime);
            payload.write(age);     //i [4] age

            short report = -1;
            // Inclusive bounds, unlike the GSM block: Short.MAX_VALUE itself passes through, while
            // anything wider, such as Integer.MAX_VALUE, becomes -1.
            if (rssi <= Short.MAX_VALUE && rssi >= Short.MIN_VALUE) {
                report = (short) rssi;
            }

            payload.write(report);       //h [2] rssi

            // Out-of-range rsrp, rsrq and rssnr fall back to Short.MAX_VALUE rather than -1. For
            // example, an rsrp of -110 is written as -110 and Integer.MAX_VALUE as 32767.
            report = Short.MAX_VALUE;
            if (rsrp <= Short.MAX_VALUE && rsrp >= Short.MIN_VALUE) {
                report = (short) rsrp;
            }

            payload.write(report);       //h [2] rsrp

            report = Short.MAX_VALUE;
            if (rsrq <= Short.MAX_VALUE && rsrq >= Short.MIN_VALUE) {
                report = (short) rsrq;
            }

            payload.write(report);       //h [2] rsrq

            report = Short.MAX_VALUE;
            if (rssnr <= Short.MAX_VALUE && rssnr >= Short.MIN_VALUE) {
                report = (short) rssnr;
            }

            payload.write(report);       //h [2] rssnr

            byte report1 = -1;
            // cqi is narrowed to one signed byte: -128 to 127 pass, and anything else, for example
            // Integer.MAX_VALUE, is written as -1.
            if (cqi <= Byte.MAX_VALUE && cqi >= Byte.MIN_VALUE) {
                report1 = (byte) cqi;
            }

            payload.write(report1);       //b [1] cqi

            // Only Integer.MAX_VALUE is replaced by -1; every other value, including other
            // negatives, is written unchanged as 4 bytes.
            if (timingAdvance == Integer.MAX_VALUE) {
                timingAdvance=-1;
            }

            payload.write(timingAdvance);       //i [4] timingAdvance

        } catch (Exception e) {
            payload.rollback();
        }

    }

    /**
     * Writes the WCDMA signal block: optional header byte 2, a 4-byte age, then rssi, bit error
     * rate, rscp and ecNo as 2-byte values. The locals are shorts, so each int read is cut to its
     * low 16 bits before the range checks.
     */
    void writeWcdmaSignalStrength(CellSignalStrengthWcdma cellSignalStrength, VigoBinaryBuffer payload, boolean addHeaders) {
        boolean wasAccessible;
        short rssi=Short.MAX_VALUE;
        short bitErrorRate=-1;
        short rscp=Short.MAX_VALUE;
        short ecNo=Short.MAX_VALUE;

        // Before Q only rssi and bit error rate are read; rscp and ecNo keep Short.MAX_VALUE and
        // are written as 32767.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
            try {
                Field fld = cellSignalStrength.getClass().getDeclaredField("mSignalStrength");
                wasAccessible = fld.isAccessible();
                fld.setAccessible(true);
                // The cast keeps the low 16 bits. For example, Integer.MAX_VALUE becomes -1, which
                // then passes the range check below.
                rssi = (short) fld.getInt(cellSignalStrength);
                fld.setAccessible(wasAccessible);

                fld = cellSignalStrength.getClass().getDeclaredField("mBitErrorRate");
                wasAccessible = fld.isAccessible();
                fld.setAccessible(true);
                bitErrorRate = (short) fld.getInt(cellSignalStrength);
                fld.setAccessible(wasAccessible);
            } catch (Exception e) {
                // pass
            }
        } else {

            // from Q on, rssi, rscp and ecNo are read from their own fields

            try {
                Field fld =null;
                Class t = cellSignalStrength.getClass();
                // From Q the rssi field is named mRssi, while mBitErrorRate keeps its name; rscp
                // and ecNo are read only on this branch.
                fld = t.getDeclaredField("mRssi");
                wasAccessible=fld.isAccessible();
                fld.setAccessible(true);
                rssi = (short) fld.getInt(cellSignalStrength);
                fld.setAccessible(wasAccessible);

                fld = cellSignalStrength.getClass().getDeclaredField("mBitErrorRate");
                wasAccessible = fld.isAccessible();
                fld.setAccessible(true);
                bitErrorRate = (short) fld.getInt(cellSignalStrength);
                fld.setAccessible(wasAccessible);

                fld = t.getDeclaredField("mRscp");
                wasAccessible = fld.isAccessible();
                fld.setAccessible(true);
                rscp = (short) fld.getInt(cellSignalStrength);
                fld.setAccessible(wasAccessible);

                fld = t.getDeclaredField("mEcNo");
                wasAccessible = fld.isAccessible();
                fld.setAccessible(true);
                int cc = fld.getInt(cellSignalStrength);
                // Any ecNo above 1 is replaced by Short.MAX_VALUE, and the write step below keeps
                // that marker. For example, 5 is written as 32767 and -12 as -12.
                if (cc>1) cc=Short.MAX_VALUE;
                ecNo = (short) cc;
                fld.setAccessible(wasAccessible);

            } catch (Exception e) {
                // pass
            }
        }

        try {

            if (addHeaders) {
                payload.write((byte) 0x02);     //w [1] cellType
            }

            int age=(int) (SystemClock.elapsedRealtime()-config.state.startRealtime);
            payload.write(age);     //i [4] age

            // rssi, rscp and ecNo use Short.MAX_VALUE as the marker, and only bitErrorRate uses
            // -1. Because the bounds are strict, a value of Short.MIN_VALUE also becomes the
            // marker.
            short report =Short.MAX_VALUE;
            if (rssi < Short.MAX_VALUE && rssi > Short.MIN_VALUE) {
                report = rssi;
            }

            payload.write(report);       //h [2] rssi

            report = -1;
            if (bitErrorRate < Short.MAX_VALUE && bitErrorRate > Short.MIN_VALUE) {
                report = bitErrorRate;
            }

            payload.write(report);       //h [2] bitErrorRate

            report = Short.MAX_VALUE;
            if (rscp < Short.MAX_VALUE && rscp > Short.MIN_VALUE) {
                report = rscp;
            }

            payload.write(report);       //h [2] rscp

            report =Short.MAX_VALUE;
            if (ecNo < Short.MAX_VALUE && ecNo > Short.MIN_VALUE) {
                report = ecNo;
            }

            payload.write(report);       //h [2] ecNo

        } catch (Exception e) {
            // Same rollback on a write failure as the other signal-strength methods.
            payload.rollback();
        }
    }

    /**
     * Writes a GSM record only on API 17 and later, and only when mcc, mnc and lac are all known;
     * otherwise nothing is written. Layout: type byte 1, mcc, mnc and lac as 2 bytes each, cid and
     * arfcn as 4 bytes each, a 2-byte size of 8, then age, rssi and bit error rate.
     */
    void writeGsmCellInfo(VigoBinaryBuffer payload, CellInfoGsm cellInfoGsm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();

            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
            // Integer.MAX_VALUE is the telephony getters' value for unavailable, so a cell missing
            // any of the three is skipped entirely.
            if (cellIdentityGsm.getMcc() != Integer.MAX_VALUE && cellIdentityGsm.getMnc() != Integer.MAX_VALUE && cellIdentityGsm.getLac() != Integer.MAX_VALUE) {
                int cellType = 1;
                payload.write((byte) cellType);     //b [1] cell type

                // Values that fit in 16 unsigned bits (0 to 65535) are written as their low 16
                // bits, and anything with higher bits set, including every negative, becomes -1.
                // For example, mcc 250 gives 250; 40000 becomes the short -25536, whose 16 bits
                // still read as 40000 unsigned; 70000 gives -1.
                short report = (cellIdentityGsm.getMcc() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityGsm.getMcc();
                payload.write(report);       //H [2] mcc

                report = (cellIdentityGsm.getMnc() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityGsm.getMnc();
                payload.write(report);       //H [2] mnc

                report = (cellIdentityGsm.getLac() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityGsm.getLac();
                payload.write(report);       //H [2] lac

                // cid is written as 4 bytes with no marker mapping, so Integer.MAX_VALUE goes out
                // as is.
                payload.write(cellIdentityGsm.getCid());

                // getArfcn is only called from N on; earlier levels write -1 in its place, so the
                // record keeps the same layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payload.write(cellIdentityGsm.getArfcn());
                } else {
                    payload.write(-1);
                }

                boolean wasAccessible;
                int rssi=-1;
                int bitErrorRate=-1;

                try {
                    Class t = cellSignalStrengthGsm.getClass();
                    // Same reflective read as writeGsmSignalStrength; a failure leaves -1 in both
                    // values, but the record is still written.
                    String mRssiName="mSignalStrength";
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        mRssiName="mRssi";
                    }
                    Field fld = t.getDeclaredField(mRssiName);
                    wasAccessible=fld.isAccessible();
                    fld.setAccessible(true);
                    rssi = fld.getInt(cellSignalStrengthGsm);
                    fld.setAccessible(wasAccessible);

                    fld = cellSignalStrengthGsm.getClass().getDeclaredField("mBitErrorRate");
                    wasAccessible = fld.isAccessible();
                    fld.setAccessible(true);
                    bitErrorRate = fld.getInt(cellSignalStrengthGsm);
                    fld.setAccessible(wasAccessible);
                } catch (Exception e) {
                    // pass
                }


                // The size counts the bytes that follow: age 4 + rssi 2 + bit error rate 2 = 8. It
                // must change whenever a field is added to this block.
                payload.write((short) 0x0008);     //H [2] payload size (8)

                int age=(int) (SystemClock.elapsedRealtime()-config.state.startRealtime);

                payload.write(age);     //i [4] age

                short report1 = -1;
                // Inclusive bounds: every short value passes, including Short.MAX_VALUE, and only
                // wider values become -1.
                if (rssi <= Short.MAX_VALUE && rssi >= Short.MIN_VALUE){
                    report1=(short)rssi;
                }
                payload.write(report1);       //h [2] rssi

                report1 = -1;
                if (bitErrorRate <= Short.MAX_VALUE && bitErrorRate >= Short.MIN_VALUE){
                    report1=(short)bitErrorRate;
                }

                payload.write(report1);       //h [2] bitErrorRate


            }

        }
    }

    /**
     * Writes an LTE cell record: the cell identity, then the signal strength read by reflection.
     */
    void writeLteCellInfo(VigoBinaryBuffer payload, CellInfoLte cellInfoLte) {
        // Requires API 17 and known mcc, mnc and tac; otherwise nothing is written. After type
        // byte 3 come mcc, mnc and tac (2 bytes each), ci (4), pci (2), earfcn (4) and bandwidth
        // (4), then size 17 and the signal block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();

            if (cellIdentityLte.getMcc() != Integer.MAX_VALUE && cellIdentityLte.getMnc() != Integer.MAX_VALUE && cellIdentityLte.getTac() != Integer.MAX_VALUE) {
                int cellType = 3;
                payload.write((byte) cellType);     //b [1] cell type

                short report = (cellIdentityLte.getMcc() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityLte.getMcc();
                payload.write(report);       //H [2] mcc

                report = (cellIdentityLte.getMnc() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityLte.getMnc();
                payload.write(report);       //H [2] mnc

                //TAC (Tracking Area Code)
                report = (cellIdentityLte.getTac() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityLte.getTac();
                payload.write(report);       //H [2] &tac

                payload.write(cellIdentityLte.getCi());

                // pci is checked against the signed short range, not masked like mcc. For example,
                // 300 passes and Integer.MAX_VALUE becomes -1.
                report = cellIdentityLte.getPci() <= Short.MAX_VALUE && cellIdentityLte.getPci() >= Short.MIN_VALUE ? (short) cellIdentityLte.getPci() : -1;
                payload.write(report);       //h [2] physical cell identity

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payload.write(cellIdentityLte.getEarfcn());
                } else {
                    payload.write(-1);
                }

                // getBandwidth is only called from P on; both its unavailable value
                // Integer.MAX_VALUE and older SDK levels write -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    payload.write(cellIdentityLte.getBandwidth() == Integer.MAX_VALUE ? -1 : cellIdentityLte.getBandwidth());
                } else {
                    payload.write(-1);
                }


                boolean wasAccessible;
                int rssi=-1;
                // Same defaults and the same read order as in writeLteSignalStrength: a failure
                // keeps the values read so far and defaults for the rest.
                int rsrp=Short.MAX_VALUE, rsrq=Short.MAX_VALUE, rssnr=Short.MAX_VALUE, cqi=-1, timingAdvance = -1;
                try {
                    Class t = cellSignalStrengthLte.getClass();
                    Field fld = t.getDeclaredField("mSignalStrength");
                    wasAccessible=fld.isAccessible();
                    fld.setAccessible(true);
                    rssi = fld.getInt(cellSignalStrengthLte);
                    fld.setAccessible(wasAccessible);

                    fld = t.getDeclaredField("mRsrp");
                    wasAccessible = fld.isAccessible();
                    fld.setAccessible(true);
                    rsrp = fld.getInt(cellSignalStrengthLte);
                    fld.setAccessible(wasAccessible);

                    fld = t.getDeclaredField("mRsrq");
                    wasAccessible = fld.isAccessible();
                    fld.setAccessible(true);
                    rsrq = fld.getInt(cellSignalStrengthLte);
                    fld.setAccessible(wasAccessible);

                    fld = t.getDeclaredField("mRssnr");
                    wasAccessible = fld.isAccessible();
                    fld.setAccessible(true);
                    rssnr = fld.getInt(cellSignalStrengthLte);
                    fld.setAccessible(wasAccessible);

                    fld = t.getDeclaredField("mCqi");
                    wasAccessible = fld.isAccessible();
                    fld.setAccessible(true);
                    cqi = fld.getInt(cellSignalStrengthLte);
                    fld.setAccessible(wasAccessible);

                    fld = t.getDeclaredField("mTimingAdvance");
                    wasAccessible = fld.isAccessible();
                    fld.setAccessible(true);
                    timingAdvance = fld.getInt(cellSignalStrengthLte);
                    fld.setAccessible(wasAccessible);
                } catch (Exception e) {
                    // pass
                }

                // Size = 4 age + 4×2 for rssi, rsrp, rsrq and rssnr + 1 cqi + 4 timing advance =
                // 17; it must match the bytes written below. There is no catch around these
                // writes.
                short size = 17;     //4+2*4+1+4
                payload.write(size);     //H [2] payload size

                int age=(int) (SystemClock.elapsedRealtime()-config.state.startRealtime);
                payload.write(age);     //i [4] age

                report = -1;
                if (rssi <= Short.MAX_VALUE && rssi >= Short.MIN_VALUE) {
                    report = (short) rssi;
                }
                payload.write(report);       //h [2] rssi

                report = Short.MAX_VALUE;
                if (rsrp <= Short.MAX_VALUE && rsrp >= Short.MIN_VALUE) {
                    report = (short) rsrp;
                }
                payload.write(report);       //h [2] rsrp

                report = Short.MAX_VALUE;
                if (rsrq <= Short.MAX_VALUE && rsrq >= Short.MIN_VALUE) {
                    report = (short) rsrq;
                }
                payload.write(report);       //h [2] rsrq

                report = Short.MAX_VALUE;
                if (rssnr <= Short.MAX_VALUE && rssnr >= Short.MIN_VALUE) {
                    report = (short) rssnr;
                }
                payload.write(report);       //h [2] rssnr

                byte report1 = -1;
                if (cqi <= Byte.MAX_VALUE && cqi >= Byte.MIN_VALUE) {
                    report1 = (byte) cqi;
                }
                payload.write(report1);       //b [1] cqi

                if (timingAdvance == Integer.MAX_VALUE) {
                    timingAdvance=-1;
                }

                payload.write(timingAdvance);       //i [4] timingAdvance
            }

        }
    }

    /**
     * Requires API 18 and known mcc, mnc and lac. After type byte 2 come mcc, mnc and lac (2 bytes
     * each), cid (4), psc (2) and uarfcn (4), then size 12 and the signal block.
     */
    void writeWcdmaCellInfo(VigoBinaryBuffer payload, CellInfoWcdma cellInfoWcdma) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();

            if (cellIdentityWcdma.getMcc() != Integer.MAX_VALUE && cellIdentityWcdma.getMnc() != Integer.MAX_VALUE && cellIdentityWcdma.getLac() != Integer.MAX_VALUE) {
                int cellType = 2;
                payload.write((byte) cellType);     //b [1] cell type

                short report = (cellIdentityWcdma.getMcc() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityWcdma.getMcc();
                payload.write(report);       //H [2] mcc

                report = (cellIdentityWcdma.getMnc() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityWcdma.getMnc();
                payload.write(report);       //H [2] mnc

                //LAC (Location Area Code)
                report = (cellIdentityWcdma.getLac() & 0xFFFF0000) != 0 ? -1 : (short) cellIdentityWcdma.getLac();
                payload.write(report);       //H [2] lac

                payload.write(cellIdentityWcdma.getCid()); // CI
                // psc is checked against the signed short range, and anything outside it is
                // written as -1.
                report = cellIdentityWcdma.getPsc() <= Short.MAX_VALUE && cellIdentityWcdma.getPsc() >= Short.MIN_VALUE ? (short) cellIdentityWcdma.getPsc() : -1;
                payload.write(report); // PSC

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    payload.write(cellIdentityWcdma.getUarfcn());
                } else {
                    payload.write(-1);
                }

                boolean wasAccessible;
                int rssi=-1;
                int bitErrorRate=-1;

                // Unlike the GSM and LTE record methods, a failed reflective read returns at once,
                // so the record ends after the identity fields with no size or signal block.
                try {
                    String mRssiName="mSignalStrength";
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        mRssiName="mRssi";
                    }
                    Field fld = cellSignalStrengthWcdma.getClass().getDeclaredField(mRssiName);
                    wasAccessible=fld.isAccessible();
                    fld.setAccessible(true);
                    rssi = fld.getInt(cellSignalStrengthWcdma);
                    fld.setAccessible(wasAccessible);

                    fld = cellSignalStrengthWcdma.getClass().getDeclaredField("mBitErrorRate");
                    wasAccessible = fld.isAccessible();
                    fld.setAccessible(true);
                    bitErrorRate = fld.getInt(cellSignalStrengthWcdma);
                    fld.setAccessible(wasAccessible);
                } catch (Exception e) {
                    return;
                }


                // Exceptions while writing this block are swallowed without a rollback, so any
                // bytes already written stay in the buffer.
                try {
                    // Size = 4 age + 2 rssi + 2 bit error rate + 2 rscp + 2 ecNo = 12. rscp and
                    // ecNo are not read here and are always written as -1.
                    payload.write((short) 0x000c);     //H [2] payload size (12)

                    int age=(int) (SystemClock.elapsedRealtime()-config.state.startRealtime);
                    payload.write(age);     //i [4] age


                    report = -1;
                    // Strict bounds, as in the signal-strength methods: Short.MAX_VALUE and
                    // Short.MIN_VALUE themselves become -1.
                    if (rssi < Short.MAX_VALUE && rssi > Short.MIN_VALUE){
                        report = (short)rssi;
                    }

                    payload.write(report);       //h [2] rssi


                    report = -1;
                    if (bitErrorRate < Short.MAX_VALUE && bitErrorRate > Short.MIN_VALUE){
                        report = (short)bitErrorRate;
                    }
                    payload.write(report);       //h [2] bitErrorRate


                    payload.write((short)-1);       //h [2] rscp unknown

                    payload.write((short)-1);       //h [2] ecno unknown
                } catch (Exception e) {
                    // ignored
                }

            }

        }
    }

    /**
     * Writes a record from holder values collected elsewhere, with holder.type 1 to 4 selecting
     * GSM, WCDMA, LTE or CDMA. Each case writes the type byte and masked mcc, mnc and area, then
     * cellId and its type's extra fields, with signalList last. Any other type writes no cell data
     * but still reaches endRecord. Below API 18 nothing is written, not even endRecord.
     */
    void writeRegisteredCell(VigoBinaryBuffer payload, VigoRegisteredCellHolder holder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            switch (holder.type) {
                case 1 :{ // GSM
                    payload.write((byte) 1);     //w [1] cell type
                    short report = (holder.mcc & 0xFFFF0000) != 0 ? -1 : (short) holder.mcc;
                    payload.write(report);       //H [2] mcc

                    report = (holder.mnc & 0xFFFF0000) != 0 ? -1 : (short) holder.mnc;
                    payload.write(report);       //H [2] mnc

                    //LAC (Location Area Code)
                    report = (holder.area & 0xFFFF0000) != 0 ? -1 : (short) holder.area;
                    payload.write(report);       //H [2] lac

                    // cellId is cast to int here and in the WCDMA and LTE cases; the CDMA case
                    // writes it with no cast, through whichever write overload matches its
                    // declared type.
                    payload.write((int) holder.cellId);
                    payload.write(holder.rfcn);
                    payload.write(holder.signalList);
                    break;
                }
                case 2: { // WCDMA
                    payload.write((byte) 2);     //w [1] cell type

                    short report = (holder.mcc & 0xFFFF0000) != 0 ? -1 : (short) holder.mcc;
                    payload.write(report);       //H [2] mcc

                    report = (holder.mnc & 0xFFFF0000) != 0 ? -1 : (short) holder.mnc;
                    payload.write(report);       //H [2] mnc

                    //LAC (Location Area Code)
                    report = (holder.area & 0xFFFF0000) != 0 ? -1 : (short) holder.area;
                    payload.write(report);       //H [2] lac
                    payload.write((int) holder.cellId);
                    // WCDMA adds pscPci before rfcn; the GSM case has no such field.
                    payload.write(holder.pscPci);
                    payload.write(holder.rfcn);
                    payload.write(holder.signalList);
                    break;
                }
                case 3: { // LTE
                    payload.write((byte) 3);     //w [1] cell type

                    short report = (holder.mcc & 0xFFFF0000) != 0 ? -1 : (short) holder.mcc;
                    payload.write(report);       //H [2] mcc

                    report = (holder.mnc & 0xFFFF0000) != 0 ? -1 : (short) holder.mnc;
                    payload.write(report);       //H [2] mnc

                    //TAC (Tracking Area Code)
                    report = (holder.area & 0xFFFF0000) != 0 ? -1 : (short) holder.area;
                    payload.write(report);       //H [2] lac/tac

                    payload.write((int) holder.cellId);
                    payload.write(holder.pscPci);
                    payload.write(holder.rfcn);
                    // Only the LTE case writes bandwidth, between rfcn and signalList.
                    payload.write(holder.bandwidth);
                    payload.write(holder.signalList);
                    break;
                }

                case 4 :{ // CDMA
                    payload.write((byte) 4);     //w [1] cell type
                    short report = (holder.mcc & 0xFFFF0000) != 0 ? -1 : (short) holder.mcc;
                    payload.write(report);       //H [2] mcc

                    report = (holder.mnc & 0xFFFF0000) != 0 ? -1 : (short) holder.mnc;
                    payload.write(report);       //H [2] mnc

                    report = (holder.area & 0xFFFF0000) != 0 ? -1 : (short) holder.area;
                    payload.write(report);       //H [2] area

                    payload.write(holder.cellId);
                    payload.write(holder.pscPci);
                    payload.write(holder.rfcn);
                    payload.write(holder.signalList);
                    break;
                }
                default:break; // not implemented cell type
            }
            // Runs after every case, including default, so an unknown type still closes a record.
            payload.endRecord();
        }


    }


}
