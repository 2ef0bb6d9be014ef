package types; public enum CallListener { VIDEO }
