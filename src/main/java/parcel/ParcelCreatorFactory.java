package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.cis.description.CisDescription;
import mnp.MNPDescription;

/**
 * Parcel creators of the lookup answers. Kind 20 reads a CisDescription and kind 22 an
 * MNPDescription, each in the order its writeToParcel writes.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {

    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (kind) {
            case 20: {
                CisDescription d = new CisDescription();
                d.captchaRequest = in.readByte() != 0;
                d.needRerequest = in.readByte() != 0;
                d.dataValid = in.readByte() != 0;
                d.isEmpty = in.readByte() != 0;
                d.protocolVersion = in.readString();
                d.isV2Protocol = in.readByte() != 0;
                d.inetAvailable = in.readByte() != 0;
                d.diDisplayName = in.readString();
                d.diCompany = in.readString();
                d.resultRating = in.readInt();
                d.diPositiveCount = in.readInt();
                d.diNeutralCount = in.readInt();
                d.diNegativeCount = in.readInt();
                d.diPhoneNumber = in.readString();
                d.diPhoneLabel = in.readString();
                d.diNotes = in.readString();
                d.diNickname = in.readString();
                d.diGeoInfo = in.readString();
                d.diUserData1 = in.readString();
                d.diUserData2 = in.readString();
                d.diUserData3 = in.readString();
                d.diUserData4 = in.readString();
                d.diUserData5 = in.readString();
                d.displayName = in.readString();
                d.company = in.readString();
                d.rating = in.readString();
                d.positiveCount = in.readString();
                d.neutralCount = in.readString();
                d.negativeCount = in.readString();
                d.phoneNumber = in.readString();
                d.phoneLabel = in.readString();
                d.notes = in.readString();
                d.nickname = in.readString();
                d.geoInfo = in.readString();
                d.userData1 = in.readString();
                d.userData2 = in.readString();
                d.userData3 = in.readString();
                d.userData4 = in.readString();
                d.userData5 = in.readString();
                d.number = in.readString();
                d.numberE164 = in.readString();
                d.callId = in.readString();
                d.tag = in.readString();
                d.requester = in.readString();
                d.intentCount = in.readInt();
                d.intentProcessed = in.readInt();
                d.hasMultipleIntents = in.readByte() != 0;
                d.requestTime = in.readLong();
                d.requestDuration = in.readLong();
                d.responseCashed = in.readByte() != 0;
                return d;
            }
            default: {
                MNPDescription m = new MNPDescription();
                m.dataValid = in.readByte() != 0;
                m.noData = in.readByte() != 0;
                m.hasMovedToOperator = in.readByte() != 0;
                m.tag = in.readString();
                m.protocolVersion = in.readString();
                m.isV3Protocol = in.readByte() != 0;
                m.operator = in.readString();
                m.region = in.readString();
                m.movedToOperator = in.readString();
                m.operatorTag = in.readString();
                m.regionTag = in.readString();
                m.movedToOperatorTag = in.readString();
                m.number = in.readString();
                m.callId = in.readString();
                m.intentCount = in.readInt();
                m.intentProcessed = in.readInt();
                m.hasMultipleIntents = in.readByte() != 0;
                m.internetAvailable = in.readByte() != 0;
                m.requestTime = in.readLong();
                m.requestDuration = in.readLong();
                m.responseCached = in.readByte() != 0;
                return m;
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        return (kind == 20 ? new CisDescription[size] : new MNPDescription[size]);
    }
}
