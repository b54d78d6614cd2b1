/*
 * Tracks the serving cell's identity and a running log of its signal readings, taken from Android
 * CellInfo objects of GSM, WCDMA or LTE type (type codes 1, 2 and 3, with -1 meaning unset).
 * updateCell copies the identity fields, clears the current sample buffer and passes the reading
 * to updateSignal. updateSignal appends a reading to signalList through the cell tracker only when
 * the strength differs from the last one written and the sample limit has not been reached.
 * snapshotActive and snapshotInactive hand the filled buffer to a new holder copy and start this
 * holder on a fresh buffer. hasCellChanged compares a new CellInfo with the stored identity.
 */
package com.velvinex.metrics;

import android.annotation.TargetApi;
import android.os.Build.VERSION;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

class VigoRegisteredCellHolder {
    /**
     * Becomes 1 (GSM), 2 (WCDMA) or 3 (LTE) once updateCell has seen a matching CellInfo;
     * updateSignal casts its argument according to this code, so the two must agree.
     */
    byte type = (byte)-1;
    int mcc = -1;
    int mnc = -1;
    int area = -1;
    long cellId = -1L;
    /**
     * rfcn, pscPci and bandwidth are set only on newer API levels (24, and 28 for bandwidth);
     * otherwise they keep whatever they already held.
     */
    int rfcn = -1;
    short pscPci = (short)-1;
    int bandwidth = -1;
    /**
     * Owned by this holder until a snapshot moves it into the copy; every fresh buffer starts with
     * a zero short before any readings.
     */
    VigoBinaryBuffer signalList = null;
    boolean isActive = true;
    /**
     * Limits how much updateSignal appends to each buffer; it is reset to 0 whenever a fresh
     * buffer is started.
     */
    private int signalCount = 0;
    /**
     * The last strength written, used to skip repeats; a null here forces the next reading to be
     * written, since equals(null) is false.
     */
    private CellSignalStrength signalStrength;

    /**
     * Copies the identity into a new holder marked active and moves the finished buffer into it,
     * so the copy keeps the old samples while this holder collects into a new buffer. signalList
     * must be non-null here, as set by updateSignal or an earlier snapshot.
     */
    public VigoRegisteredCellHolder snapshotActive() {
        VigoRegisteredCellHolder holder = new VigoRegisteredCellHolder();
        holder.type = (byte)this.type;
        holder.mcc = this.mcc;
        holder.mnc = this.mnc;
        holder.area = this.area;
        holder.cellId = this.cellId;
        holder.rfcn = this.rfcn;
        holder.pscPci = (short)this.pscPci;
        holder.bandwidth = this.bandwidth;
        holder.signalList = this.signalList;
        holder.signalList.finish();
        holder.isActive = true;
        // Clearing signalStrength below makes the first reading after the snapshot be written even
        // if it is unchanged.
        this.signalList = VigoBinaryBuffer.obtain();
        this.signalList.write((short)0);
        this.signalCount = 0;
        this.signalStrength = null;
        return holder;
    }

    void updateSignal(CellInfo info) {
        // Below API 18 the call does nothing.
        if (VERSION.SDK_INT >= 18) {
            // The call that creates the buffer skips the limit check, so its reading is always
            // considered.
            if (this.signalList == null) {
                this.signalList = VigoBinaryBuffer.obtain();
                this.signalList.write((short)0);
                this.signalCount = 0;
            } else {
                // stop collecting once the sample limit is reached
                if (this.signalCount >= 10) {
                    // The limit is checked before counting, and the count rises both here and
                    // again on each write, so one changed sample adds 2 and an unchanged one 1.
                    return;
                }

                // Example: from a count of 9 a changed reading is still taken and leaves 11, after
                // which every call returns early until a fresh buffer resets the count.
                ++this.signalCount;
            }

            // The cast must match the stored type; for type -1 or any other code nothing is
            // written, but the buffer is still finished.
            switch(this.type) {
                case 1:
                    CellInfoGsm gsm = (CellInfoGsm)info;
                    if (!gsm.getCellSignalStrength().equals(this.signalStrength)) {
                        ++this.signalCount;
                        this.signalStrength = gsm.getCellSignalStrength();
                        config.vigo.cellTracker.writeGsmSignalStrength((CellSignalStrengthGsm)this.signalStrength, this.signalList, false);
                    }
                    break;
                case 2:
                    CellInfoWcdma wcdma = (CellInfoWcdma)info;
                    if (!wcdma.getCellSignalStrength().equals(this.signalStrength)) {
                        ++this.signalCount;
                        this.signalStrength = wcdma.getCellSignalStrength();
                        config.vigo.cellTracker.writeWcdmaSignalStrength((CellSignalStrengthWcdma)this.signalStrength, this.signalList, false);
                    }
                    break;
                case 3:
                    CellInfoLte lte = (CellInfoLte)info;
                    if (!lte.getCellSignalStrength().equals(this.signalStrength)) {
                        ++this.signalCount;
                        this.signalStrength = lte.getCellSignalStrength();
                        config.vigo.cellTracker.writeLteSignalStrength((CellSignalStrengthLte)this.signalStrength, this.signalList, false);
                    }
            }

            this.signalList.finish();
        }
    }

    /**
     * Same as snapshotActive except that the copy is marked inactive; this holder keeps its
     * identity and gets a fresh buffer.
     */
    public VigoRegisteredCellHolder snapshotInactive() {
        VigoRegisteredCellHolder holder = new VigoRegisteredCellHolder();
        holder.type = (byte)this.type;
        holder.mcc = this.mcc;
        holder.mnc = this.mnc;
        holder.area = this.area;
        holder.cellId = this.cellId;
        holder.rfcn = this.rfcn;
        holder.pscPci = (short)this.pscPci;
        holder.bandwidth = this.bandwidth;
        holder.signalList = this.signalList;
        holder.signalList.finish();
        holder.isActive = false;
        this.signalList = VigoBinaryBuffer.obtain();
        this.signalList.write((short)0);
        this.signalCount = 0;
        this.signalStrength = null;
        return holder;
    }

    /**
     * Ignores null input and API levels below 18. An existing buffer is emptied and re-seeded with
     * the zero short before the identity is read, so samples from the previous cell are dropped. A
     * CellInfo of any other type still clears the buffer but leaves every identity field as it
     * was.
     */
    void updateCell(CellInfo info) {
        if (VERSION.SDK_INT >= 18 && info != null) {
            if (this.signalList != null) {
                this.signalList.reset();
                this.signalList.write((short)0);
                this.signalCount = 0;
            }

            CellIdentityGsm gsmIdentity;
            if (info instanceof CellInfoGsm) {
                gsmIdentity = ((CellInfoGsm)info).getCellIdentity();
                this.type = (byte)1;
                this.mcc = gsmIdentity.getMcc();
                this.mnc = gsmIdentity.getMnc();
                // For GSM and WCDMA, area holds the LAC; for LTE it holds the TAC.
                this.area = gsmIdentity.getLac();
                this.cellId = (long)gsmIdentity.getCid();
                if (VERSION.SDK_INT >= 24) {
                    this.rfcn = gsmIdentity.getArfcn();
                }

                // Each branch sets type before calling updateSignal, which relies on it to pick
                // the cast.
                this.updateSignal(info);
            } else {
                CellIdentityWcdma wcdmaIdentity;
                if (info instanceof CellInfoWcdma) {
                    wcdmaIdentity = ((CellInfoWcdma)info).getCellIdentity();
                    this.type = (byte)2;
                    this.mcc = wcdmaIdentity.getMcc();
                    this.mnc = wcdmaIdentity.getMnc();
                    this.area = wcdmaIdentity.getLac();
                    this.cellId = (long)wcdmaIdentity.getCid();
                    if (VERSION.SDK_INT >= 24) {
                        this.rfcn = wcdmaIdentity.getUarfcn();
                        this.pscPci = (short)wcdmaIdentity.getPsc();
                    }

                    this.updateSignal(info);
                } else {
                    CellIdentityLte lteIdentity;
                    if (info instanceof CellInfoLte) {
                        lteIdentity = ((CellInfoLte)info).getCellIdentity();
                        this.type = (byte)3;
                        this.mcc = lteIdentity.getMcc();
                        this.mnc = lteIdentity.getMnc();
                        this.area = lteIdentity.getTac();
                        this.cellId = (long)lteIdentity.getCi();
                        if (VERSION.SDK_INT >= 24) {
                            this.rfcn = lteIdentity.getEarfcn();
                            this.pscPci = (short)lteIdentity.getPci();
                            if (VERSION.SDK_INT >= 28) {
                                this.bandwidth = lteIdentity.getBandwidth();
                            }
                        }

                        this.updateSignal(info);
                    }
                }
            }
        }

    }

    /**
     * Returns true when the kind of cell differs or any of MCC, MNC, area or cell id differ; rfcn,
     * pscPci and bandwidth are not compared. Example: a CellInfoLte whose identity matches the
     * stored fields gives true if the stored type is 1. Any other CellInfo subtype, or null, gives
     * false.
     */
    @TargetApi(18)
    boolean hasCellChanged(CellInfo info) {
        if (info instanceof CellInfoGsm) {
            CellIdentityGsm gsmIdentity = ((CellInfoGsm)info).getCellIdentity();
            return this.type != 1 || gsmIdentity.getMcc() != this.mcc || gsmIdentity.getMnc() != this.mnc || gsmIdentity.getLac() != this.area || gsmIdentity.getCid() != this.cellId;
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma wcdmaIdentity = ((CellInfoWcdma)info).getCellIdentity();
            return this.type != 2 || wcdmaIdentity.getMcc() != this.mcc || wcdmaIdentity.getMnc() != this.mnc || wcdmaIdentity.getLac() != this.area || wcdmaIdentity.getCid() != this.cellId;
        } else if (info instanceof CellInfoLte) {
            CellIdentityLte lteIdentity = ((CellInfoLte)info).getCellIdentity();
            return this.type != 3 || lteIdentity.getMcc() != this.mcc || lteIdentity.getMnc() != this.mnc || lteIdentity.getTac() != this.area || lteIdentity.getCi() != this.cellId;
        } else {
            return false;
        }
    }

    /**
     * signalList is appended through its own toString, or as null.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("VigoRegisteredCellHolder{");
        buffer.append("type=");
        buffer.append(this.type);
        buffer.append(", mcc=");
        buffer.append(this.mcc);
        buffer.append(", mnc=");
        buffer.append(this.mnc);
        buffer.append(", area=");
        buffer.append(this.area);
        buffer.append(", cellId=");
        buffer.append(this.cellId);
        buffer.append(", rfcn=");
        buffer.append(this.rfcn);
        buffer.append(", pscPci=");
        buffer.append(this.pscPci);
        buffer.append(", bandwidth=");
        buffer.append(this.bandwidth);
        buffer.append(", isActive=");
        buffer.append(this.isActive);
        buffer.append(", signalList=");
        buffer.append(this.signalList);
        buffer.append('}');
        return buffer.toString();
    }
}
