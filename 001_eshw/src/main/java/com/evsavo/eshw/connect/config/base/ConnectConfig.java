package com.evsavo.eshw.connect.config.base;

/**链接配置基础类。可自定义扩展。
 *
 */
public class ConnectConfig
{
    protected ConnectType type;

    public ConnectType getType()
    {
        return type;
    }

    public void setType(ConnectType type)
    {
        this.type = type;
    }

    /**
     * Equality here compares only the connect type; null or another class is not equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if(o instanceof ConnectConfig && type == ((ConnectConfig)o).type)
        {
            return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        return new StringBuilder()
                .append("ConnectConfig [")
                .append("type=").append(type)
                .append("]")
                .toString();
    }
}
