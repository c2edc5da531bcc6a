package com.telvovex.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Factory class for creating an instance of the TelvovexMobileSDK.
 */
public final class TelvovexMobileSDKFactory
{
    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check also sees the fully
     * constructed object.
     */
    private static volatile TelvovexMobileSDK sTelvovexMobileSDK;

    /**
     * Prevents this class from being instantiated via reflection.
     */
    private TelvovexMobileSDKFactory()
    {
        if ( sTelvovexMobileSDK != null )
        {
            throw new RuntimeException( "Use getInstance() method to get the single instance of this class." );
        }
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    protected static ITelvovexMobileSDK getInstance()
    {
        return sTelvovexMobileSDK;
    }


    /**
     * Creates and returns the single instance of the ITelvovexMobileSDK.
     * @param context: Application context.
     * @return Instance of the ITelvovexMobileSDK.
     */
    public static ITelvovexMobileSDK getInstance(Context context)
    {
        // Checked on every call, not only the first: null or any Context other than the
        // Application throws before an instance is handed out.
        if (context == null)
        {
            throw new EcoConnectException(ErrorCode.MISSING_ARGUMENT);
        }
        else if (!(context instanceof Application))
        {
            throw new EcoConnectException(ErrorCode.INVALID_CONTEXT_ARGUMENT);
        }

        // The second check under the lock stops two racing threads from each creating an instance.
        // Once created, the context argument of later calls is ignored.
        if ( sTelvovexMobileSDK == null )
        {
            synchronized ( ITelvovexMobileSDK.class )
            {
                if ( sTelvovexMobileSDK == null )
                {
                    sTelvovexMobileSDK = new TelvovexMobileSDK( context );
                }
            }
        }

        return sTelvovexMobileSDK;
    }

    /**
     * Returns internal instance of the TelvovexMobileSDK.
     * This method for internal use only in library services. Not for public use.
     * @return Instance of the IInternalTelvovexMobileSDK.
     */
    protected static IInternalTelvovexMobileSDK getInternalInstance()
    {
        // Null until getInstance(Context) has created the instance.
        return sTelvovexMobileSDK;
    }

    // Make singleton from deserialize operation.
    protected ITelvovexMobileSDK readResolve()
    {
        return getInstance(null);
    }

    protected ITelvovexMobileSDK readResolve(Context context)
    {
        return getInstance(context);
    }
}
