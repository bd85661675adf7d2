/*
 * Eagerly created singleton whose role is to own the non-static inner BloodPressureInfos holder,
 * so readings are built as getInstance().new BloodPressureInfos().
 */
package cn.lanroren.ble.bp;

public class SFBLEBPEntity {
	public static SFBLEBPEntity getInstance(){
		return instance;
	}
	
	private static SFBLEBPEntity instance = new SFBLEBPEntity();
	
	/**
	 * Plain store with no range check; unset values read 0.
	 */
	public class BloodPressureInfos{
		private int sys; //高压
		private int dia; //低压
		private int pr; //脉率
		public int getDIA() {
			return dia;
		}
		public int getPR() {
			return pr;
		}
		public int getSYS() {
			return sys;
		}
		public void setDIA(int dia) {
			this.dia = dia;
		}
		public void setPR(int pr) {
			this.pr = pr;
		}
		public void setSYS(int sys) {
			this.sys = sys;
		}
	}
}
